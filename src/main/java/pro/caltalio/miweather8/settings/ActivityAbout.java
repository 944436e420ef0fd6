package pro.caltalio.miweather8.settings;

import common.AppUtils;
import common.BaseActivity;
import common.FontLoader;
import common.ListDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import pro.caltalio.miweather8.R;

public class ActivityAbout extends BaseActivity {

    /**
     * Build a SpannableStringBuilder to show a bold title and a hyperlink.
     *
     * @param title     Bold title text to show.
     * @param subtitle  Subtitle to show.
     * @param link      Hyperlink for the text.
     */
    public final SpannableStringBuilder buildEntryWithLink(String title, String subtitle, String link) {
        // Make spannablestring to show title and description.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        SpannableString titleSpannable = new SpannableString(title);
        titleSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannable.setSpan(new RelativeSizeSpan(1), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(titleSpannable).append("\n");

        if (!TextUtils.isEmpty(subtitle)) {
            SpannableString subtitleSpannable = new SpannableString(subtitle);
            subtitleSpannable.setSpan(new RelativeSizeSpan(0.8f), 0,
                    subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(subtitleSpannable).append(" ");
        }
        SpannableString linkSpannable = new SpannableString(link);
        linkSpannable.setSpan(new URLSpan(link), 0,
                link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.append(linkSpannable).append("\n");

        return spannable;
    }

    /**
     * Same layout as buildEntryWithLink but with no link. The subtitle is not checked for
     * emptiness: it is always appended at 0.8 size and ends the entry with a newline.
     */
    public final SpannableStringBuilder buildEntry(String title, String subtitle) {
        // Make spannablestring to show title and description.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        SpannableString titleSpannable = new SpannableString(title);
        titleSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannable.setSpan(new RelativeSizeSpan(1), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(titleSpannable).append("\n");

        SpannableString subtitleSpannable = new SpannableString(subtitle);
        subtitleSpannable.setSpan(new RelativeSizeSpan(0.8f), 0,
                subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(subtitleSpannable).append("\n");

        return spannable;
    }

    public final void showThirdPartyDialog() {
        // LinkedHashMap keeps insertion order, so the values copied into url line up by index with
        // the entries built in the loop below.
        final LinkedHashMap<String, String> contentMap = new LinkedHashMap<>();
        contentMap.put("OkHttp", "https://github.com/square/okhttp");

        final ArrayList<String> url = new ArrayList<>(contentMap.values());
        final List<SpannableStringBuilder> description = new ArrayList<>();

        for (String key : contentMap.keySet()) {
            description.add(buildEntryWithLink(key, null, contentMap.get(key)));
        }
        // These entries come after all linked ones and have no URL. Taps on them give a position
        // at or past url.size(), so link stays null and nothing opens.
        description.add(buildEntry("Fonts", "All rights to the fonts used in the application belong to their respective owners"));
        description.add(buildEntry("UI idea", "Initial Weather M8 app had UI similar to MIUI8 weather app (now it has it's own UI). All rights to the original MIUI weather app belong to Xiaomi and MIUI rom developers."));

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.simple_list_item_none_choice_medium,
                description);

        ListDialog dialog = ListDialog.newInstance(R.string.settings_thirdparty, -1);
        dialog.setAdapter(adapter);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String link = null;
                if (url.size() > position) {
                    link = url.get(position);
                }
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The link must also appear in the tapped row's text, so a row that does not
                    // show its URL is never opened.
                    if (!TextUtils.isEmpty(link) && text.getText().toString().contains(link)) {
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), "thirdparty");
    }

    public final void openTranslations() {
        // The URL comes from a string resource and is handed to AppUtils.openUrl.
        final String url = getString(R.string.settings_translations_url_summary);
        AppUtils.openUrl(this, url);
    }

    @SuppressLint("SetTextI18n")
    public final void init() {
        final TextView versionTextView = (TextView) findViewById(R.id.settings_about_version);
        if (versionTextView != null) {
            try {
                // The version name and code come from this app's own package info. If the lookup
                // fails, the version line is hidden rather than left empty.
                final String version = getPackageManager().getPackageInfo(ActivityAbout.this.getPackageName(), 0).versionName;
                final String build = String.valueOf(getPackageManager().getPackageInfo(ActivityAbout.this.getPackageName(), 0).versionCode);

                // For example, version name 2.1 and code 40 would show as the formatted
                // app_version text followed by " (40)".
                versionTextView.setText(String.format(getString(R.string.app_version), version) + " (" + build + ")");
            } catch (PackageManager.NameNotFoundException e) {
                versionTextView.setVisibility(View.GONE);
            }
        }

        final TextView descTextView = (TextView) findViewById(R.id.settings_about_desc);
        if (descTextView != null) {
            descTextView.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));
            descTextView.setText("Inspired by MIUI8");
        }

        final TextView copyrightTextView = (TextView) findViewById(R.id.about_copyright_text);
        if (copyrightTextView != null) {
            copyrightTextView.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));
            // The end year is read from the calendar each time the screen is built, so the range
            // always ends with the current year.
            copyrightTextView.setText("© 2016-" + Calendar.getInstance().get(Calendar.YEAR) + " devsite.example, John Doe\ndev@devsite.example");
        }

        // Unlike the text views above, these rows are used without a null check, so the layout
        // must contain them.
        final LinearLayout translations = (LinearLayout) findViewById(R.id.pref_translations);
        translations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTranslations();
            }
        });

        final LinearLayout thirdparty = (LinearLayout) findViewById(R.id.pref_thirdparty);
        thirdparty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThirdPartyDialog();
            }
        });
        // The row is hidden right after its listener is set. The listener stays attached, so
        // making the row visible is enough to bring the dialog back.
        thirdparty.setVisibility(View.GONE);


        // Each of the three rows below has a child with id title, which is relabelled before the
        // row's click action is attached.
        final LinearLayout privacy = findViewById(R.id.settings_about_permissions);
        {
            final TextView title = privacy.findViewById(R.id.title);
            title.setText(R.string.settings_permissions_privacy);

            privacy.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Opens the privacy page and passes the same privacy string as the page title.
                    AppUtils.openUrlTitled(ActivityAbout.this,
                            "https://devsite.example/apps/weatherm8/privacy.html",
                            getString(R.string.settings_permissions_privacy));
                }
            });
        }

        final LinearLayout emailme = findViewById(R.id.settings_about_emailme);
        {
            final TextView title = emailme.findViewById(R.id.title);
            title.setText(R.string.settings_feedback);

            emailme.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AppUtils.sendEmail(ActivityAbout.this);
                }
            });
        }

        final LinearLayout help = findViewById(R.id.settings_about_help);
        {
            final TextView title = help.findViewById(R.id.title);
            title.setText(R.string.settings_help);

            help.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AppUtils.openUrl(ActivityAbout.this,
                            "https://devsite.example/weatherm8/");
                }
            });
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, since init looks up every view by id.
        setContentView(R.layout.activity_about);

        enableBackButton(true);

        init();
    }
}
