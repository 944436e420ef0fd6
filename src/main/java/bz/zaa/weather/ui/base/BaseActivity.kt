package bz.zaa.weather.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * Base of the Kotlin part's screens. A screen gives its binding through one of
 * [createBinding], [createViewBinding] or [inflateBinding] and overrides the hooks it needs;
 * onCreate calls them in this order: intent, views, listeners, data. The hooks carry the
 * names the screens use, several names to a step.
 */
abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {

    lateinit var binding: B

    val mBinding: B
        get() = binding

    val context: Context
        get() = this

    val mContext: Context
        get() = this

    /** The banner of this screen, hidden for ad-free users. */
    var billing: AdsHelper? = AdsHelper()

    open fun createBinding(): B? = null

    open fun createViewBinding(): B? = null

    open fun inflateBinding(): ViewBinding? = null

    open fun handleIntent(intent: Intent?) {}

    open fun readIntentExtras(intent: Intent?) {}

    open fun setupViews() {}

    open fun initView() {}

    open fun initViews() {}

    open fun setupHeader() {}

    open fun setupToolbar() {}

    open fun bindListeners() {}

    open fun initListeners() {}

    open fun setupListeners() {}

    open fun setupData() {}

    open fun initData() {}

    open fun setupContent() {}

    open fun loadSunData() {}

    open fun initPreview() {}

    open fun refreshContent() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = (createBinding() ?: createViewBinding() ?: inflateBinding()) as B
        setContentView(binding.root)
        handleIntent(intent)
        readIntentExtras(intent)
        // The widget preview's host is made here, before the views show the first preview.
        initPreview()
        setupViews()
        initView()
        initViews()
        setupHeader()
        setupToolbar()
        bindListeners()
        initListeners()
        setupListeners()
        setupData()
        initData()
        setupContent()
        loadSunData()
        refreshContent()
    }

    fun setToolbarTitle(text: String) {
        title = text
    }

    fun setTitleText(text: String) = setToolbarTitle(text)
}
