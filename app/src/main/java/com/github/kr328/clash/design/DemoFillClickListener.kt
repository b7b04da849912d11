/*
 * Click handler that fills the branding form with sample data in one tap: a random operator name,
 * an accent drawn from a fixed palette, placeholder links, a matching username and a welcome line,
 * then preset spinner choices. Each tap overwrites whatever the fields already held.
 */
package com.github.kr328.clash.design

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import kotlin.random.Random

class DemoFillClickListener(
    private val nameInput: EditText,
    private val taglineInput: EditText,
    private val accentInput: EditText,
    private val websiteInput: EditText,
    private val supportInput: EditText,
    private val communityInput: EditText,
    private val botInput: EditText,
    private val privacyInput: EditText,
    private val termsInput: EditText,
    private val helpInput: EditText,
    private val statusInput: EditText,
    private val renewInput: EditText,
    private val startAppInput: EditText,
    private val userInput: EditText,
    private val welcomeInput: EditText,
    private val spinnerFirst: Spinner,
    private val spinnerRandom: Spinner,
    private val spinnerLast: Spinner,
) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        // A fresh random 3-digit operator name on each tap.
        val operatorName = "Operator ${(100..999).random()}"
        // The same string supplies the username suffix below, so "Operator 427" gives
        // "dev_user_427".
        nameInput.setText(operatorName)
        taglineInput.setText("Fast & secure, always on")

        // A random accent color on each tap.
        val accents =
            listOf("#7C5CFF", "#5EE6A8", "#FF5E35", "#7FB2FF", "#F2C14E", "#EC4899", "#22D3EE")
        accentInput.setText(accents[Random.nextInt(accents.size)])

        websiteInput.setText("https://example.com")
        supportInput.setText("https://t.me/example_support")
        // Support and community get the same sample link.
        communityInput.setText("https://t.me/example_support")
        botInput.setText("https://t.me/some_bot")

        privacyInput.setText("https://example.com/privacy")
        termsInput.setText("https://example.com/terms")
        helpInput.setText("https://example.com/help")
        statusInput.setText("https://example.com/status")
        renewInput.setText("https://example.com/renew")
        startAppInput.setText("https://t.me/some_bot?startapp=demo")

        // Demo username sharing the operator name's random suffix.
        userInput.setText("dev_user_${operatorName.removePrefix("Operator ")}")
        welcomeInput.setText("Welcome back \u2014 30 days left")

        // The first and last spinners are set to position 1, so their adapters need at least two
        // entries.
        spinnerFirst.setSelection(1)
        // Random.nextInt(3) gives 0, 1 or 2, so spinnerRandom needs at least three entries for
        // every draw to be a valid position.
        spinnerRandom.setSelection(Random.nextInt(3))
        spinnerLast.setSelection(1)
    }
}
