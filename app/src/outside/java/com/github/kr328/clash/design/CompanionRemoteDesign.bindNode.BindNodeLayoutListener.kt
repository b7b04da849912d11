/*
 * Waits until layout gives the view a width, then applies a parsed flag to an image and emoji
 * view. It detaches itself first, so the flag is applied once.
 */
package com.github.kr328.clash.design

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.github.kr328.clash.design.util.ParsedFlag

/** Applies a node flag once the view has its width; kind 0 is a remote node,
 *  anything else a main-screen node. */
internal class BindNodeLayoutListener(
            private val design: Design<*>,
            private val flagInlined: ParsedFlag,
            private val imageInlined: ImageView,
            private val emojiInlined: TextView,
            private val kind: Int,
        ) : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // The design cast must match kind, or it throws ClassCastException.
                when (kind) {
                    0 -> {
                        // Removing the listener before applying keeps later layout passes from
                        // applying again.
                        v.removeOnLayoutChangeListener(this)
                        (design as CompanionRemoteDesign).bindNodeApply(flagInlined, imageInlined, emojiInlined, v.width)
                    }
                    else -> {
                        // This branch raises the width to at least 1, so a zero-width layout
                        // passes 1; the remote branch passes the raw width.
                        v.removeOnLayoutChangeListener(this)
                        (design as MainDesign).bindMainNodeFlagApplyFlag(flagInlined, imageInlined, emojiInlined, v.width.coerceAtLeast(1))
                    }
                }
            }
        }
