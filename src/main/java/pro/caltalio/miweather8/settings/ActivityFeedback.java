/*
 * Collects a feedback form with a subject, a description and an optional reply email, then mails
 * it from a background task. Screenshots are always attached, and the app's preference files and
 * weather database are added when the log checkbox is ticked. onCreate looks up the views in init
 * and only then wires the submit button. A submit click validates the form and hands off to
 * sendEmail, which appends the text from buildDeviceInfo to the description. Images picked
 * elsewhere return through onActivityResult, are resolved to a file path and passed to the
 * FileCallback given to setCallback.
 */
package pro.caltalio.miweather8.settings;

import common.BaseActivity;
import common.DeviceCheck;
import common.DisplayUtils;
import common.AppUtils;
import common.FileCallback;
import common.MailSender;
import common.ThemeManager;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.ui.feedback.ScreenshotContainerLayout;

public class ActivityFeedback extends BaseActivity {
	
	public EditText subjectField, descriptionField, emailField;
	
	public boolean firstRun = false;
	public ImageView submitButton;
	public AppCompatCheckBox uploadLog;
	
	/**
	 * Receives each picked file; while it is still null (before setCallback), attachFile silently
	 * drops the selection.
	 */
	public FileCallback callback;
	/**
	 * Loaded in init; buildDeviceInfo prints "?" when it is null or empty.
	 */
	public String userName = null;
	
	public ScreenshotContainerLayout screenshots;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setupActionBar(true);
		// init must come first because it assigns submitButton; otherwise the null check in
		// bindSubmitButton would leave the button unbound.
		init();
		bindSubmitButton();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after an image picker, so screenshots
		// whose files were deleted meanwhile are dropped before they can be attached.
		screenshots.removeMissingFiles();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled; cancelled picks and other request codes
		// are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					attachFile(selectedImageUri);
				}
			}
		}
	}
	
	public final void attachFile(Uri uri) {
		String picturePath = null;
		String scheme = uri.getScheme();
		// content URIs are resolved through MediaStore, file URIs already carry a path, and any
		// other scheme leaves picturePath null so nothing is forwarded.
		if ("content".equals(scheme)) {
			picturePath = getFilePathFromUri(uri);
		} else if ("file".equals(scheme)) {
			picturePath = uri.getPath();
		}
		
		File file = TextUtils.isEmpty(picturePath) ? null : new File(picturePath);
		if (callback != null && file != null) {
			callback.onFileSelected(file);
		}
	}
	
	public final void submitFeedback() {
		String eMail = emailField.getText().toString();
		if (!TextUtils.isEmpty(eMail)) {
			// The address is saved before validation, so it is kept even when the form is then
			// rejected.
			ThemeManager.Account.setEmail(this, eMail);
		}
		// Subject and description are both required; the email field is optional.
		if (TextUtils.isEmpty(descriptionField.getText().toString()) || TextUtils.isEmpty(subjectField.getText().toString())) {
			showToast(getString(R.string.feedback_fill_required));
		} else {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					ActivityFeedback.this.showToast(getString(R.string.feedback_sending));
					// Disabled for the duration of the send so a second tap cannot start a second
					// mail.
					submitButton.setEnabled(false);
					View mFeedbackProgress = ActivityFeedback.this.findViewById(R.id.feedback_progress);
					if (mFeedbackProgress != null) {
						mFeedbackProgress.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				protected Boolean doInBackground(Void... p1) {
					// Any exception inside sendEmail has already been turned into false, so this
					// never throws.
					boolean result = sendEmail();
					return result;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					ActivityFeedback.this.showToast(getString(result ? R.string.feedback_sent : R.string.feedback_error));
					if (result) {
						subjectField.setText("");
						descriptionField.setText("");
						try {
							// On success the screen closes after 500 ms, and the timer cancels
							// itself after its single run.
							final Timer closeTimer = new Timer();
							closeTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									closeTimer.cancel();
									finish();
								}
							}, 500);
						} catch (Exception ignored) {
						}
					}
					// Runs for both outcomes, so after a failed send the user can retry at once.
					submitButton.setEnabled(true);
					View mFeedbackProgress = ActivityFeedback.this.findViewById(R.id.feedback_progress);
					if (mFeedbackProgress != null) {
						mFeedbackProgress.setVisibility(View.GONE);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
	
	// Appends app, device and account details to the feedback text.
	public final String buildDeviceInfo() {
		// The text starts with two blank lines and a dashed rule so that, once appended to the
		// description in sendEmail, it stands apart from the user's text.
		StringBuilder sb = new StringBuilder()
				.append("\n\n")
				.append("-----------------------").append("\n")
				.append("App version: ").append(DisplayUtils.getAppVersion(this)).append("\n")
				.append("App language: ").append(AppUtils.getAppLanguage(this)).append("\n")
				.append("Manufacturer: ").append(DisplayUtils.getSystemProperty("ro.product.manufacturer")).append("\n")
				.append("Device: ").append(DisplayUtils.getSystemProperty("ro.product.device")).append("\n")
				.append("Model: ").append(DisplayUtils.getSystemProperty("ro.product.model")).append("\n")
				.append("Screen height: ").append(DisplayUtils.getScreenHeight(this)).append("\n")
				.append("Screen width: ").append(DisplayUtils.getScreenWidth(this)).append("\n");
		
		// MIUI devices report their MIUI version; other ROMs report the build display id instead.
		if (DisplayUtils.isMiui()) {
			sb.append("MIUI version: ").append(DisplayUtils.getMiuiVersion());
		} else {
			sb.append("ROM version: ").append(DisplayUtils.getSystemProperty("ro.build.display.id"));
		}
		
		sb.append("\n")
				.append("ROM incremental: ").append(DisplayUtils.getSystemProperty("ro.build.version.incremental")).append("\n")
				.append("ROM sdk: ").append(DisplayUtils.getSystemProperty("ro.build.version.sdk")).append("\n")
				.append("ROM release: ").append(DisplayUtils.getSystemProperty("ro.build.version.release")).append("\n")
				.append("ROM inc: ").append(DisplayUtils.getSystemProperty("ro.build.version.incremental")).append("\n")
				.append("Screen size: ").append(getString(R.string.screen_size)).append("\n")
				.append("Screen density: ").append(getResources().getDisplayMetrics().toString()).append("\n")
				.append("Email: ").append(emailField.getText().toString()).append("\n")
				.append("User: ").append(TextUtils.isEmpty(userName) ? "?" : userName).append("\n")
				.append("Callback: ")
				.append("sup = ").append(ThemeManager.Account.getSupport(this)).append("; ")
				.append("pur = ").append(ThemeManager.Account.getPurchase(this)).append("; ")
				.append("don = ").append(ThemeManager.Account.getDonation(this)).append("; ")
				.append("sku = ").append(ThemeManager.Account.getSku(this)).append("\n");
				
		
		return sb.toString();
	}
	
	/**
	 * Queries the MediaStore DATA column and takes the first row; if the cursor is null or empty,
	 * or the value is null, it falls back to uri.getPath(). getColumnIndexOrThrow throws when the
	 * provider lacks that column.
	 */
	public String getFilePathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		
		String filePath = null;
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor != null) {
			try {
				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
			} finally {
				// Closes the cursor even when getColumnIndexOrThrow throws.
				cursor.close();
			}
		}
		
		if (filePath != null) {
			return filePath;
		} else {
			return uri.getPath();
		}
	}
	
	/**
	 * Gathers preference files whose names start with "pro.caltalio" and the file named weather.db
	 * from the app's data directory. A missing directory, or listFiles returning null, adds
	 * nothing, so the list can be empty.
	 */
	public final ArrayList<File> collectLogFiles() {
		ArrayList<File> files = new ArrayList<>();
		
		File shared_prefs = new File(getApplicationInfo().dataDir, "shared_prefs");
		if (shared_prefs.exists() && shared_prefs.isDirectory()) {
			File[] settings = shared_prefs.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("pro.caltalio");
				}
			});
			
			if (settings != null) {
				Collections.addAll(files, settings);
			}
		}
		
		File cities = new File(getApplicationInfo().dataDir, "databases");
		if (cities.exists() && cities.isDirectory()) {
			File[] weathers = cities.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.equals("weather.db");
				}
			});
			
			if (weathers != null) {
				Collections.addAll(files, weathers);
			}
		}
		
		return files;
	}
	
	private void init() {
		// initialize must run here, before onResume first calls removeMissingFiles.
		screenshots = findViewById(R.id.screenshot_layout);
		screenshots.initialize();
		submitButton = findViewById(R.id.btn_feedback_submit);
		subjectField = findViewById(R.id.feedback_subject);
		descriptionField = findViewById(R.id.feedback_description);
		emailField = findViewById(R.id.feedback_email);
		uploadLog = findViewById(R.id.feedback_upload_log_button);
		if (DeviceCheck.isFirstRun(this)) {
			firstRun = true;
		}
		
		userName = ThemeManager.Account.getUserName(this);
	}
	
	public final void bindSubmitButton() {
		if (submitButton != null) {
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitFeedback();
				}
			});
		}
	}
	
	public final boolean sendEmail() {
		try {
			ArrayList<File> attachment = new ArrayList<>();
			// Screenshots are always included; the collected data files only when the log checkbox
			// is checked.
			attachment.addAll(screenshots.getScreenshotFiles());
			if (uploadLog.isChecked()) {
				attachment.addAll(collectLogFiles());
			}
			
			// Any exception from the password lookup or from MailSender lands in the catch block
			// below, is printed and reported as false.
			MailSender.send(
					"SSL",
					"smtp.zoho.eu",
					465,
					"feedback@mail.example",
					AppUtils.getMailPassword(this),
					"feedback@mail.example",
					new String[]{
							"support@mail.example"
					},
					subjectField.getText().toString(),
					descriptionField.getText().toString() + buildDeviceInfo(),
					attachment);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void setCallback(FileCallback callback) {
		this.callback = callback;
	}
	
	public final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
