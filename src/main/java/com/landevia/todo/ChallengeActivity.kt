package com.landevia.todo

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** The challenge's detail screen: the card on its own page. */
class ChallengeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(androidx.fragment.app.FragmentContainerView(this).apply { id = View.generateViewId() })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0).id }, ChallengeCardFragment()).commit()
        }
    }
}
