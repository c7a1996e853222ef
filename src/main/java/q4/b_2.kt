package q4

/**
 * Tab-selection listener of the tab strip (the obfuscated name FlycoTabLayout's OnTabSelectListener had
 * in the app): [b] = a tab was selected, [a] = the selected tab was tapped again.
 */
interface b_2 {
    fun b(i: Int)
    fun a(i: Int)
}
