package app.weather.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/** The privacy policy dialog; ActionButtonClickListener kind 0 dismisses it. */
class PrivacyPolicyDialog(context: Context) : AppCompatDialog(context)
