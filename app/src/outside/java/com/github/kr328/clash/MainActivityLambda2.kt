/*
 * Receives a Boolean activity result and discards it.
 */
package com.github.kr328.clash

import androidx.activity.result.ActivityResultCallback

class MainActivityLambda2 : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        // The result is ignored.
    }
}
