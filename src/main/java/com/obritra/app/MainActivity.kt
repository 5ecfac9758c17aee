package com.obritra.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Assigned before setContent so that App() can read the lateinit platform without it
        // throwing.
        platform = AndroidPlatform(this)
        setContent {
            App()
        }
    }
}
