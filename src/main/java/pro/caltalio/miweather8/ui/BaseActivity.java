package pro.caltalio.miweather8.ui;

/**
 * Base of the root package's screens; see {@link unnamed.BaseActivity}.
 */
public class BaseActivity extends unnamed.BaseActivity {
}
