// Stands in for the trading server's captcha images: draws a code as a small PNG (java.awt, headless, no fonts
// needed: the digits are drawn from a 3x5 pixel font) and returns it as Base64.
package stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.random.Random

object Captcha {
    private val DIGITS = listOf(
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111",
    )

    /** A 100x40 PNG of the digits in [code], Base64-encoded. */
    fun png(code: String, random: Random = Random.Default): String {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(235, 240, 245)
        g.fillRect(0, 0, 100, 40)
        code.forEachIndexed { i, ch ->
            val bits = DIGITS[ch - '0']
            val x = 10 + i * 22
            val y = 5 + random.nextInt(8)
            g.color = Color(random.nextInt(120), random.nextInt(120), 80 + random.nextInt(120))
            for (cell in bits.indices) if (bits[cell] == '1') g.fillRect(x + cell % 3 * 5, y + cell / 3 * 5, 5, 5)
        }
        g.color = Color.GRAY
        repeat(2) { g.drawLine(0, random.nextInt(40), 100, random.nextInt(40)) }
        repeat(60) { image.setRGB(random.nextInt(100), random.nextInt(40), random.nextInt(0xFFFFFF)) }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}
