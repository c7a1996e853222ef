package q4

/**
 * Stand-in for FlycoTabLayout's OnTabSelectListener (kept under the caller's obfuscated name):
 * [b] = onTabSelect, [a] = onTabReselect.
 */
interface b_2 {
    fun b(position: Int)
    fun a(position: Int)
}
