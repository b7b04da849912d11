/*
 * A change callback whose behaviour depends on classId. Ids 0 to 2 set a SwitchImpl's visibility
 * to value. Id 3 enables the switch only when value is false. Any other id returns a RuleItem copy
 * built with value. The argument is cast to the type its branch expects.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.preference.SwitchImpl
import com.github.kr328.clash.service.model.RuleItem

class AppSettingsVisibilityAction(
    val classId: Int,
    val value: Boolean,
) : Function1<Any?, Any> {
    override fun invoke(obj: Any?): Any {
        return when (classId) {
            0 -> {
                (obj as SwitchImpl).setVisible(value)
                Unit
            }

            1 -> {
                (obj as SwitchImpl).setVisible(value)
                Unit
            }

            2 -> {
                (obj as SwitchImpl).setVisible(value)
                Unit
            }

            // The switch is disabled while the flag is set
            3 -> {
                (obj as SwitchImpl).setEnabled(!value)
                Unit
            }

            else -> (obj as RuleItem).copy(enabled = value)
        }
    }
}
