package app.weather.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/** The weather alerts dialog; ActionButtonClickListener kind 1 dismisses it. */
class WeatherAlertDialog(context: Context) : AppCompatDialog(context)
