/*
 * Hosts one ChallengeCardFragment in a container view built in code, so the challenge card gets a
 * page of its own.
 */
package com.landevia.todo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The challenge's detail screen: the card on its own page. */
class ChallengeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(androidx.fragment.app.FragmentContainerView(this).apply { id = R.id.challenge_container })
        // Add the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding it again would stack a second card.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.challenge_container, ChallengeCardFragment()).commit()
        }
    }
}
