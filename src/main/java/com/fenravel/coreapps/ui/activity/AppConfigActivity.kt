/*
 * Lets the user enter the site's address, checks it, stores it and clears the config-page flag. It
 * then opens MainActivity, whose collectors pick up the stored values.
 */
package com.fenravel.coreapps.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.fenravel.coreapps.MyApplication
import com.fenravel.coreapps.R
import com.fenravel.coreapps.storage.DataStore
import kotlinx.coroutines.launch

/**
 * The config page: sets the site's base URL and starts MainActivity again with it.
 */
class AppConfigActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_config)
        val etBaseUrl = findViewById<EditText>(R.id.etBaseUrl)
        etBaseUrl.setText(MyApplication.BASE_URL)

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // One trailing slash is dropped, so a pasted address ending in "/" is saved in the
            // same slash-free form as BASE_URL.
            val url = etBaseUrl.text.toString().trim().removeSuffix("/")
            val uri = url.toUri()
            // A bare domain typed with no scheme has a null scheme and is refused with a toast.
            if (uri.scheme !in listOf("http", "https") || uri.host.isNullOrEmpty()) {
                Toast.makeText(this, "Enter the site's http or https URL", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both saves finish before MainActivity starts, so its first reads see the new address
            // and the cleared flag.
            lifecycleScope.launch {
                DataStore.saveBaseUrl(url)
                DataStore.saveConfigPageIfNeeded(false)
                startActivity(Intent(this@AppConfigActivity, MainActivity::class.java))
                finish()
            }
        }
    }
}
