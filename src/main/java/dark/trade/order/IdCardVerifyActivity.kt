package dark.trade.order

import androidx.appcompat.app.AppCompatActivity

/**
 * ID-card verification, opened by IdentityVerifyActivity's `btnIdCard`. Nothing in the app shows
 * its content or its server call, so it is an empty screen.
 */
class IdCardVerifyActivity : AppCompatActivity()
