/*
 * Shows the intro screen with screenshot blocking on, then moves to MainActivity when the
 * get-started button is tapped.
 */
package com.garvedor.freelivestream.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Widgets.GoogleButton

class LaunchIntroActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing FLAG_SECURE as both flag and mask keeps screenshots and screen recordings from
        // capturing this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_launch_intro)
        findViewById<GoogleButton>(R.id.get_started).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@LaunchIntroActivity, MainActivity::class.java))
                // Finishing takes the intro off the back stack, so Back from MainActivity never
                // returns here.
                finish()
            }
        })
    }
}
