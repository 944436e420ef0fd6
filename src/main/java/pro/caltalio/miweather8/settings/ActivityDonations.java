/*
 * Shows a donation screen: two sections of wallet details and a category of donation buttons.
 * onCreate sets the layout and calls setupDonations. setupDonations fills the wallet text views
 * and relabels each category header through its pref_category_title child. It also gives each of
 * the four buttons the same icon and left padding. The lifecycle overrides other than onCreate
 * only call their superclass.
 */
package pro.caltalio.miweather8.settings;

import common.BaseActivity;
import common.DrawableUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import pro.caltalio.miweather8.R;

public class ActivityDonations extends BaseActivity {

    public LinearLayout googleCategory;

    /**
     * Suppresses the lint check on the view casts below.
     */
    @SuppressLint("WrongViewCast")
    private void setupDonations() {
        TextView ymWallet = findViewById(R.id.ads_ym_wallet);
        TextView wmWallet = findViewById(R.id.ads_wm_wallet);
        SpannableString spannable;

        spannable = new SpannableString("000000000000000");
        // 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The span runs from 0 to 15, which
        // must stay within the 15-character text or setSpan throws.
        spannable.setSpan(new URLSpan("https://money.yandex.ru/to/000000000000000"), 0, 15, 33);
        // LinkMovementMethod is what lets a tap on the URLSpan open the link; without it the text
        // would not react to taps.
        ymWallet.setMovementMethod(LinkMovementMethod.getInstance());
        ymWallet.setText(spannable);
        ((TextView) ((LinearLayout) findViewById(R.id.category_ads_donations_ym))
                .findViewById(R.id.pref_category_title))
                .setText(R.string.settings_ads_yandex);

        // Html.fromHtml turns the b tags into bold labels and each br into a line break, giving
        // one wallet per line.
        wmWallet.setText(Html.fromHtml(
            "<b>WMZ</b> Z000000000000<br />" +
            "<b>WME</b> E000000000000<br />" +
            "<b>WMR</b> R000000000000<br />" +
            "<b>WMB</b> B000000000000<br />" +
                    "<b>WMU</b> U000000000000"));
        ((TextView) ((LinearLayout) findViewById(R.id.category_ads_donations_wm))
                .findViewById(R.id.pref_category_title))
                .setText(R.string.settings_ads_webmoney);

        String googleString = "Google Play";
        // The third header is kept in a field; the other two are relabelled inline.
        googleCategory = findViewById(R.id.category_ads_donations_google);
        ((TextView) (googleCategory.findViewById(R.id.pref_category_title)))
                .setText(googleString);
        final AppCompatButton donate1 = findViewById(R.id.btn_donate_1);
        final AppCompatButton donate2 = findViewById(R.id.btn_donate_2);
        final AppCompatButton donate5 = findViewById(R.id.btn_donate_5);
        final AppCompatButton donate10 = findViewById(R.id.btn_donate_10);
        // The drawable goes in the left slot; the top, right and bottom slots stay empty.
        donate1.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(getResources(), R.drawable.donate_coffee, null),
                null, null, null);
        donate2.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(getResources(), R.drawable.donate_coffee, null),
                null, null, null);
        donate5.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(getResources(), R.drawable.donate_coffee, null),
                null, null, null);
        donate10.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(getResources(), R.drawable.donate_coffee, null),
                null, null, null);
        // The values are in pixels, and the call sets the other three sides of each button to 0.
        donate1.setPadding(16, 0, 0, 0);
        donate2.setPadding(16, 0, 0, 0);
        donate5.setPadding(16, 0, 0, 0);
        donate10.setPadding(16, 0, 0, 0);
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_donations);
        enableBackButton(true);

        setupDonations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
