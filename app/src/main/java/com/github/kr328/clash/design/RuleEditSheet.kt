/*
 * The sheet that adds or edits one rule: its type (from RuleTypeCatalog), its value, checked
 * against the type as it is typed, and its policy (DIRECT, REJECT, REJECT-DROP or a proxy or
 * group of the profile). Save is offered only while the form is valid; it hands a RuleEditResult
 * to [onSave].
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.github.kr328.clash.design.util.RuleTypeCatalog
import com.github.kr328.clash.design.util.RuleTypeMeta
import com.github.kr328.clash.service.model.RuleItem
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.nemu.clashfest.clash.alpha.R

/**
 * Everything is built and wired in init, and the caller then calls show(). onSave runs only from
 * submit(), and only while the form is valid.
 */
class RuleEditSheet(
    context: Context,
    /** The rule edited, or null for a new one. */
    private val existing: RuleItem?,
    /** The proxy and group names offered as policies. */
    policies: List<String>,
    private val onSave: (RuleEditResult) -> Unit,
) {
    val dialog = BottomSheetDialog(context)

    /** The rule types offered: the catalog's, plus the edited rule's own if the catalog lacks it. */
    private val types: List<RuleTypeMeta> = RuleTypeCatalog.entries +
        listOfNotNull(existing?.type?.takeIf { RuleTypeCatalog.find(it) == null }?.let { RuleTypeMeta(it, RuleTypeCatalog.ADVANCED) })

    /**
     * The spinner lists the types in the order of types, so its selected position indexes that
     * list directly.
     */
    val typePicker = Spinner(context).apply {
        id = R.id.rule_edit_type
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, types.map { it.mihomoType })
    }

    val valueInput = TextInputEditText(context).apply { id = R.id.rule_edit_value }

    val valueLayout = TextInputLayout(context).apply {
        hint = context.getString(R.string.rule_edit_value)
        addView(valueInput)
    }

    /**
     * Single selection allows at most one fixed policy, and clearChecked can leave none checked,
     * which is when the group text becomes the policy.
     */
    val policyButtons = MaterialButtonToggleGroup(context).apply {
        isSingleSelection = true
        for ((id, name) in listOf(R.id.btn_policy_direct to "DIRECT", R.id.btn_policy_reject to "REJECT", R.id.btn_policy_reject_drop to "REJECT-DROP")) {
            addView(MaterialButton(context, null, com.google.android.material.R.attr.materialButtonOutlinedStyle).apply {
                this.id = id
                text = name
                isAllCaps = false
            })
        }
    }

    /**
     * The names from policies are only suggestions. Any typed text is accepted as a group policy.
     */
    val groupInput = AutoCompleteTextView(context).apply {
        id = R.id.rule_edit_group
        hint = context.getString(R.string.rule_edit_group)
        threshold = 0
        setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, policies))
    }

    /**
     * A new rule starts enabled.
     */
    val enabledSwitch = MaterialSwitch(context).apply {
        setText(R.string.rule_edit_enabled)
        isChecked = existing?.enabled ?: true
    }

    /**
     * Clicks go through submit, which checks the form again before saving.
     */
    val saveButton = MaterialButton(context).apply {
        id = R.id.rule_edit_save
        setText(R.string.rule_edit_save)
        setOnClickListener { submit() }
    }

    init {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply {
                setText(if (existing == null) R.string.rule_edit_title_add else R.string.rule_edit_title_edit)
                setTextAppearance(com.google.android.material.R.style.TextAppearance_Material3_TitleMedium)
            })
            addView(TextView(context).apply { setText(R.string.rule_edit_type) })
            addView(typePicker)
            addView(valueLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(policyButtons)
            addView(groupInput, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(enabledSwitch)
            addView(saveButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        dialog.setContentView(content)

        // The form is filled before the listeners below are attached, so these writes trigger no
        // refresh. The refresh at the end of init covers them.
        if (existing != null) {
            // The type is matched ignoring case. If nothing matches, -1 is coerced to 0 and the
            // first type is selected.
            typePicker.setSelection(types.indexOfFirst { it.mihomoType.equals(existing.type, true) }.coerceAtLeast(0))
            valueInput.setText(existing.value)
            // Any policy other than the three fixed ones is shown as group text. Passing false
            // sets the text without filtering the suggestions.
            when (existing.policy) {
                "DIRECT" -> policyButtons.check(R.id.btn_policy_direct)
                "REJECT" -> policyButtons.check(R.id.btn_policy_reject)
                "REJECT-DROP" -> policyButtons.check(R.id.btn_policy_reject_drop)
                else -> groupInput.setText(existing.policy, false)
            }
        }
        // Changing the type re-runs the keyboard, enabled state and validation for the value.
        typePicker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) = refreshFormState()
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = refreshFormState()
        }
        valueInput.addTextChangedListener(watcher)
        // Delegating to watcher reuses its no-op callbacks, and only afterTextChanged is
        // overridden.
        groupInput.addTextChangedListener(object : TextWatcher by watcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing a group replaces a fixed policy.
                if (!s.isNullOrBlank()) policyButtons.clearChecked()
                refreshFormState()
            }
        })
        // Checking a fixed policy empties the group text. That blank text does not clear the
        // check, so the two inputs never both hold a policy.
        policyButtons.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                when (checkedId) {
                    R.id.btn_policy_direct, R.id.btn_policy_reject, R.id.btn_policy_reject_drop ->
                        groupInput.setText("", false)
                }
            }
            stylePolicyButtons()
            refreshFormState()
        }
        // Initial pass, since the prefill ran before any listener was attached.
        stylePolicyButtons()
        refreshFormState()
    }

    /** The type picked. */
    val type: RuleTypeMeta
        get() = types[typePicker.selectedItemPosition.coerceIn(types.indices)]

    /** The policy chosen: the checked button's, else the group typed; blank when none. */
    val policy: String
        get() = when (policyButtons.checkedButtonId) {
            // A checked button wins over any group text.
            R.id.btn_policy_direct -> "DIRECT"
            R.id.btn_policy_reject -> "REJECT"
            R.id.btn_policy_reject_drop -> "REJECT-DROP"
            else -> groupInput.text.toString().trim()
        }

    /** Dims the policy buttons that are not chosen. */
    fun stylePolicyButtons() {
        // checkedButtonId is -1 when nothing is checked, and then every button keeps full opacity.
        // With REJECT checked, DIRECT and REJECT-DROP drop to 0.6.
        val checked = policyButtons.checkedButtonId
        for (i in 0 until policyButtons.childCount) {
            val button = policyButtons.getChildAt(i)
            button.alpha = if (checked == -1 || button.id == checked) 1f else 0.6f
        }
    }

    /** Shows the value's error for the type picked, and offers Save only for a valid rule. */
    fun refreshFormState() {
        val meta = type
        // Types marked NUMBER get the phone keyboard class, and all other types get plain text.
        val inputType = if (meta.keyboard == RuleTypeCatalog.NUMBER) InputType.TYPE_CLASS_PHONE
        else InputType.TYPE_CLASS_TEXT
        // It is assigned only when it differs, so the refresh that runs on each keystroke leaves
        // it alone.
        if (valueInput.inputType != inputType) valueInput.inputType = inputType
        // Types that need no value disable the field. Their text is neither validated nor saved,
        // and submit sends an empty value instead.
        valueLayout.isEnabled = meta.requiresValue
        // validate gives null for a valid value, or an error whose messageRes is shown under the
        // field.
        val error = if (meta.requiresValue) meta.validate(valueInput.text.toString()) else null
        valueLayout.error = error?.let { valueLayout.context.getString(it.messageRes) }
        // For example, a valid value with no button checked and blank group text gives an empty
        // policy, so Save stays disabled.
        saveButton.isEnabled = error == null && policy.isNotEmpty()
    }

    /** Hands the rule to [onSave] and closes, or keeps the sheet open when it is not valid. */
    fun submit(): Boolean {
        // The refresh runs again first, so the check below reflects the fields as they are now.
        refreshFormState()
        if (!saveButton.isEnabled) return false
        val meta = type
        // The value is trimmed here, but validation ran on the untrimmed text.
        onSave(RuleEditResult(meta.mihomoType, if (meta.requiresValue) valueInput.text.toString().trim() else "", policy, enabledSwitch.isChecked))
        // The sheet closes only after onSave has returned.
        dialog.dismiss()
        return true
    }

    /**
     * The sheet is shown as built in init, prefilled when an existing rule was given.
     */
    fun show() = dialog.show()
}
