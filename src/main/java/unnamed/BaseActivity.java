package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the city search and widget configuration screens.
 */
public class BaseActivity extends AppCompatActivity {
}
