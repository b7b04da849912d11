/*
 * Turns an Android layout resource id plus an inflated view into the ViewDataBinding object for
 * one of this module's 52 bindable layouts. A static SparseIntArray maps each R.layout id to a
 * dense local number from 1 to 52. getDataBinder(View, int) looks that number up and checks that
 * the root view carries the expected "layout/<name>_0" string tag. It then builds the binding
 * through its one-argument constructor, which collects the tagged child views with
 * ViewDataBinding.mapBindings itself. Layout ids not in the table yield null, and
 * collectDependencies supplies the mappers of other modules so those layouts can be resolved
 * elsewhere.
 */
package com.github.kr328.clash.design;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.databinding.AdapterAppBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterEditableTextListBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterEditableTextMapBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterFileBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterLogMessageBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileProviderBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProviderBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterSideloadProviderBindingImpl;
import com.github.kr328.clash.design.databinding.BottomSheetMainModeBindingImpl;
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBindingImpl;
import com.github.kr328.clash.design.databinding.CommonRecyclerListBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentActionLabelBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentActionTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentLargeActionLabelBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAboutBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAccessControlBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAppCrashedBindingImpl;
import com.github.kr328.clash.design.databinding.DesignCompanionRemoteBindingImpl;
import com.github.kr328.clash.design.databinding.DesignConfigScriptBindingImpl;
import com.github.kr328.clash.design.databinding.DesignConnectionsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignEffectiveRulesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignFilesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLanguageSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLogcatBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLogsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignMainBindingImpl;
import com.github.kr328.clash.design.databinding.DesignNewProfileBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProfileConfigBindingImpl;
import com.github.kr328.clash.design.databinding.DesignPropertiesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignRequestHistoryBindingImpl;
import com.github.kr328.clash.design.databinding.DesignRoutingHubBindingImpl;
import com.github.kr328.clash.design.databinding.DesignRuleProvidersEditorBindingImpl;
import com.github.kr328.clash.design.databinding.DesignRuleSnippetBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSubscriptionIdentityBindingImpl;
import com.github.kr328.clash.design.databinding.DesignThemeSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DialogAgeKeyHelperBindingImpl;
import com.github.kr328.clash.design.databinding.DialogEditableMapTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.DialogFetchStatusBindingImpl;
import com.github.kr328.clash.design.databinding.DialogFilesMenuBindingImpl;
import com.github.kr328.clash.design.databinding.DialogPreferenceListBindingImpl;
import com.github.kr328.clash.design.databinding.DialogSearchBindingImpl;
import com.github.kr328.clash.design.databinding.DialogTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.IncludeScreenHeaderBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceCategoryBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceClickableBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceSwitchBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceTipsBindingImpl;
import com.github.kr328.clash.design.view.AppRecyclerView;
import com.github.kr328.clash.design.view.SegmentFlowRow;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nemu.clashfest.clash.alpha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every lookup reads the static table, so any number of instances behave
 * identically. To add a bindable layout, a maintainer must keep three places in step: a LAYOUT_
 * constant, a put in the static block and a case in the single-view getDataBinder switch. Missing
 * any of these makes the layout silently return null or fall through without a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local case numbers start at 1, never 0, because SparseIntArray.get returns 0 for a missing key
   * and getDataBinder treats 0 as "not one of ours". They run densely to 52 in alphabetical order
   * of layout name; only their uniqueness and positivity matter to the switch.
   */
  private static final int LAYOUT_ADAPTERAPP = 1;
  private static final int LAYOUT_ADAPTEREDITABLETEXTLIST = 2;
  private static final int LAYOUT_ADAPTEREDITABLETEXTMAP = 3;
  private static final int LAYOUT_ADAPTERFILE = 4;
  private static final int LAYOUT_ADAPTERLOGMESSAGE = 5;
  private static final int LAYOUT_ADAPTERPROFILE = 6;
  private static final int LAYOUT_ADAPTERPROFILEPROVIDER = 7;
  private static final int LAYOUT_ADAPTERPROVIDER = 8;
  private static final int LAYOUT_ADAPTERSIDELOADPROVIDER = 9;
  private static final int LAYOUT_BOTTOMSHEETMAINMODE = 10;
  private static final int LAYOUT_BOTTOMSHEETPROXYGROUPS = 11;
  private static final int LAYOUT_COMMONRECYCLERLIST = 12;
  private static final int LAYOUT_COMPONENTACTIONLABEL = 13;
  private static final int LAYOUT_COMPONENTACTIONTEXTFIELD = 14;
  private static final int LAYOUT_COMPONENTLARGEACTIONLABEL = 15;
  private static final int LAYOUT_DESIGNABOUT = 16;
  private static final int LAYOUT_DESIGNACCESSCONTROL = 17;
  private static final int LAYOUT_DESIGNAPPCRASHED = 18;
  private static final int LAYOUT_DESIGNCOMPANIONREMOTE = 19;
  private static final int LAYOUT_DESIGNCONFIGSCRIPT = 20;
  private static final int LAYOUT_DESIGNCONNECTIONS = 21;
  private static final int LAYOUT_DESIGNEFFECTIVERULES = 22;
  private static final int LAYOUT_DESIGNFILES = 23;
  private static final int LAYOUT_DESIGNLANGUAGESETTINGS = 24;
  private static final int LAYOUT_DESIGNLOGCAT = 25;
  private static final int LAYOUT_DESIGNLOGS = 26;
  private static final int LAYOUT_DESIGNMAIN = 27;
  private static final int LAYOUT_DESIGNNEWPROFILE = 28;
  private static final int LAYOUT_DESIGNPROFILECONFIG = 29;
  private static final int LAYOUT_DESIGNPROPERTIES = 30;
  private static final int LAYOUT_DESIGNREQUESTHISTORY = 31;
  private static final int LAYOUT_DESIGNROUTINGHUB = 32;
  private static final int LAYOUT_DESIGNRULEPROVIDERSEDITOR = 33;
  private static final int LAYOUT_DESIGNRULESNIPPET = 34;
  private static final int LAYOUT_DESIGNSETTINGS = 35;
  private static final int LAYOUT_DESIGNSETTINGSCOMMON = 36;
  private static final int LAYOUT_DESIGNSETTINGSMETAFEATURE = 37;
  private static final int LAYOUT_DESIGNSETTINGSOVERIDE = 38;
  private static final int LAYOUT_DESIGNSUBSCRIPTIONIDENTITY = 39;
  private static final int LAYOUT_DESIGNTHEMESETTINGS = 40;
  private static final int LAYOUT_DIALOGAGEKEYHELPER = 41;
  private static final int LAYOUT_DIALOGEDITABLEMAPTEXTFIELD = 42;
  private static final int LAYOUT_DIALOGFETCHSTATUS = 43;
  private static final int LAYOUT_DIALOGFILESMENU = 44;
  private static final int LAYOUT_DIALOGPREFERENCELIST = 45;
  private static final int LAYOUT_DIALOGSEARCH = 46;
  private static final int LAYOUT_DIALOGTEXTFIELD = 47;
  private static final int LAYOUT_INCLUDESCREENHEADER = 48;
  private static final int LAYOUT_PREFERENCECATEGORY = 49;
  private static final int LAYOUT_PREFERENCECLICKABLE = 50;
  private static final int LAYOUT_PREFERENCESWITCH = 51;
  private static final int LAYOUT_PREFERENCETIPS = 52;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ numbers above; the initial capacity
   * of 52 equals the number of puts, so filling it needs no growth. For example,
   * get(R.layout.adapter_file) yields 4, while get on any id never put here yields 0.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(52);

  static {
    // Runs once when the class is initialised, so the table is always complete before any
    // getDataBinder call can read it. Each layout id is put once; a second put with the same key
    // would replace the earlier value rather than add a second entry.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_app, LAYOUT_ADAPTERAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_editable_text_list, LAYOUT_ADAPTEREDITABLETEXTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_editable_text_map, LAYOUT_ADAPTEREDITABLETEXTMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_file, LAYOUT_ADAPTERFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_log_message, LAYOUT_ADAPTERLOGMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_profile, LAYOUT_ADAPTERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_profile_provider, LAYOUT_ADAPTERPROFILEPROVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_provider, LAYOUT_ADAPTERPROVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_sideload_provider, LAYOUT_ADAPTERSIDELOADPROVIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_main_mode, LAYOUT_BOTTOMSHEETMAINMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_proxy_groups, LAYOUT_BOTTOMSHEETPROXYGROUPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_recycler_list, LAYOUT_COMMONRECYCLERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_action_label, LAYOUT_COMPONENTACTIONLABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_action_text_field, LAYOUT_COMPONENTACTIONTEXTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.component_large_action_label, LAYOUT_COMPONENTLARGEACTIONLABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_about, LAYOUT_DESIGNABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_access_control, LAYOUT_DESIGNACCESSCONTROL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_app_crashed, LAYOUT_DESIGNAPPCRASHED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_companion_remote, LAYOUT_DESIGNCOMPANIONREMOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_config_script, LAYOUT_DESIGNCONFIGSCRIPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_connections, LAYOUT_DESIGNCONNECTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_effective_rules, LAYOUT_DESIGNEFFECTIVERULES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_files, LAYOUT_DESIGNFILES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_language_settings, LAYOUT_DESIGNLANGUAGESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_logcat, LAYOUT_DESIGNLOGCAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_logs, LAYOUT_DESIGNLOGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_main, LAYOUT_DESIGNMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_new_profile, LAYOUT_DESIGNNEWPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_profile_config, LAYOUT_DESIGNPROFILECONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_properties, LAYOUT_DESIGNPROPERTIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_request_history, LAYOUT_DESIGNREQUESTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_routing_hub, LAYOUT_DESIGNROUTINGHUB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_rule_providers_editor, LAYOUT_DESIGNRULEPROVIDERSEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_rule_snippet, LAYOUT_DESIGNRULESNIPPET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings, LAYOUT_DESIGNSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings_common, LAYOUT_DESIGNSETTINGSCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings_meta_feature, LAYOUT_DESIGNSETTINGSMETAFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_settings_overide, LAYOUT_DESIGNSETTINGSOVERIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_subscription_identity, LAYOUT_DESIGNSUBSCRIPTIONIDENTITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.design_theme_settings, LAYOUT_DESIGNTHEMESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_age_key_helper, LAYOUT_DIALOGAGEKEYHELPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_editable_map_text_field, LAYOUT_DIALOGEDITABLEMAPTEXTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fetch_status, LAYOUT_DIALOGFETCHSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_files_menu, LAYOUT_DIALOGFILESMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_preference_list, LAYOUT_DIALOGPREFERENCELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_search, LAYOUT_DIALOGSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_text_field, LAYOUT_DIALOGTEXTFIELD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_screen_header, LAYOUT_INCLUDESCREENHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_category, LAYOUT_PREFERENCECATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_clickable, LAYOUT_PREFERENCECLICKABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_switch, LAYOUT_PREFERENCESWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preference_tips, LAYOUT_PREFERENCETIPS);
  }

  /**
   * Builds a fresh list on every call with the mapper of the base adapters library, whose layouts
   * this class knows nothing about (the app is one module, so there are no other module mappers).
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolution happens in two stages: the resource id selects a case, then the view's plain tag
   * must equal that layout's expected string before any binding is built. A known id with a
   * missing tag throws RuntimeException, and a known id with a different tag throws
   * IllegalArgumentException naming the received tag. An unknown id returns null. Every successful
   * path ends with invalidateAll, so the caller gets a binding already scheduled to apply its
   * expressions.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the global resource id into the 1..52 local number. An id absent from the table
    // comes back as 0, which the next check uses to skip straight to the final return of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive values are this module's layouts; 0 (missing) falls through to return null
    // without touching the view, so even a null-tagged view is accepted silently for foreign
    // layouts.
    if(localizedLayoutId > 0) {
      // The plain tag on the root is the layout's marker string. Each successful branch below
      // clears it, so calling this method a second time on the same root view reaches the null-tag
      // error.
      final Object tag = view.getTag();
      // A root with no tag cannot be matched to any variant of the layout, so this is treated as a
      // hard failure rather than a null return.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a binding or throws, so control never falls from one case into
      // the next. There is no default branch; a local number outside 1..52 would reach the final
      // return of null.
      switch(localizedLayoutId) {
        // The simplest form, used by many layouts below: the tag check alone decides, and the
        // binding class's own one-argument constructor does all view lookup and setup.
        case  LAYOUT_ADAPTERAPP: {
          if ("layout/adapter_app_0".equals(tag)) {
            return new AdapterAppBindingImpl(view);
          }
          // Reached whenever the tag is non-null but differs from the exact "layout/adapter_app_0"
          // string, including a tag of another type. The message appends the received tag for
          // diagnosis.
          throw new IllegalArgumentException("The tag for adapter_app is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_ADAPTEREDITABLETEXTLIST: {
          if ("layout/adapter_editable_text_list_0".equals(tag)) {
            return new AdapterEditableTextListBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_editable_text_list is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_ADAPTEREDITABLETEXTMAP: {
          if ("layout/adapter_editable_text_map_0".equals(tag)) {
            return new AdapterEditableTextMapBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_editable_text_map is invalid. Received: " + tag);
        }
        // Like adapter_app, resolved entirely by the one-argument constructor once the tag
        // matches.
        case  LAYOUT_ADAPTERFILE: {
          if ("layout/adapter_file_0".equals(tag)) {
            return new AdapterFileBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_file is invalid. Received: " + tag);
        }
        // One-argument constructor path; the tag string must match exactly, including the _0
        // suffix.
        case  LAYOUT_ADAPTERLOGMESSAGE: {
          if ("layout/adapter_log_message_0".equals(tag)) {
            return new AdapterLogMessageBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_ADAPTERPROFILE: {
          if ("layout/adapter_profile_0".equals(tag)) {
            return new AdapterProfileBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_profile is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_ADAPTERPROFILEPROVIDER: {
          if ("layout/adapter_profile_provider_0".equals(tag)) {
            return new AdapterProfileProviderBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_profile_provider is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_ADAPTERPROVIDER: {
          if ("layout/adapter_provider_0".equals(tag)) {
            return new AdapterProviderBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_provider is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_ADAPTERSIDELOADPROVIDER: {
          if ("layout/adapter_sideload_provider_0".equals(tag)) {
            return new AdapterSideloadProviderBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for adapter_sideload_provider is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_BOTTOMSHEETMAINMODE: {
          if ("layout/bottom_sheet_main_mode_0".equals(tag)) {
            return new BottomSheetMainModeBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_main_mode is invalid. Received: " + tag);
        }
        // The largest layout: 20 slots, the root plus 19 children of mixed types, including a
        // SegmentFlowRow, a RecyclerView, an EditText and several MaterialButtons.
        case  LAYOUT_BOTTOMSHEETPROXYGROUPS: {
          if ("layout/bottom_sheet_proxy_groups_0".equals(tag)) {
            return new BottomSheetProxyGroupsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_proxy_groups is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_COMMONRECYCLERLIST: {
          if ("layout/common_recycler_list_0".equals(tag)) {
            return new CommonRecyclerListBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for common_recycler_list is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_COMPONENTACTIONLABEL: {
          if ("layout/component_action_label_0".equals(tag)) {
            return new ComponentActionLabelBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for component_action_label is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_COMPONENTACTIONTEXTFIELD: {
          if ("layout/component_action_text_field_0".equals(tag)) {
            return new ComponentActionTextFieldBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for component_action_text_field is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_COMPONENTLARGEACTIONLABEL: {
          if ("layout/component_large_action_label_0".equals(tag)) {
            return new ComponentLargeActionLabelBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for component_large_action_label is invalid. Received: " + tag);
        }
        // From here the screen layouts mostly use the one-argument constructor, so any child
        // lookup and tag clearing happens inside each binding class. The branches differ only in
        // the tag string and the class built.
        case  LAYOUT_DESIGNABOUT: {
          if ("layout/design_about_0".equals(tag)) {
            return new DesignAboutBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_about is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNACCESSCONTROL: {
          if ("layout/design_access_control_0".equals(tag)) {
            return new DesignAccessControlBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_access_control is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNAPPCRASHED: {
          if ("layout/design_app_crashed_0".equals(tag)) {
            return new DesignAppCrashedBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_app_crashed is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNCOMPANIONREMOTE: {
          if ("layout/design_companion_remote_0".equals(tag)) {
            return new DesignCompanionRemoteBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_companion_remote is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNCONFIGSCRIPT: {
          if ("layout/design_config_script_0".equals(tag)) {
            return new DesignConfigScriptBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_config_script is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNCONNECTIONS: {
          if ("layout/design_connections_0".equals(tag)) {
            return new DesignConnectionsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_connections is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNEFFECTIVERULES: {
          if ("layout/design_effective_rules_0".equals(tag)) {
            return new DesignEffectiveRulesBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_effective_rules is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNFILES: {
          if ("layout/design_files_0".equals(tag)) {
            return new DesignFilesBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_files is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNLANGUAGESETTINGS: {
          if ("layout/design_language_settings_0".equals(tag)) {
            return new DesignLanguageSettingsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_language_settings is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNLOGCAT: {
          if ("layout/design_logcat_0".equals(tag)) {
            return new DesignLogcatBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_logcat is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNLOGS: {
          if ("layout/design_logs_0".equals(tag)) {
            return new DesignLogsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_logs is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNMAIN: {
          if ("layout/design_main_0".equals(tag)) {
            return new DesignMainBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_main is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNNEWPROFILE: {
          if ("layout/design_new_profile_0".equals(tag)) {
            return new DesignNewProfileBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_new_profile is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNPROFILECONFIG: {
          if ("layout/design_profile_config_0".equals(tag)) {
            return new DesignProfileConfigBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_profile_config is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNPROPERTIES: {
          if ("layout/design_properties_0".equals(tag)) {
            return new DesignPropertiesBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_properties is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNREQUESTHISTORY: {
          if ("layout/design_request_history_0".equals(tag)) {
            return new DesignRequestHistoryBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_request_history is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNROUTINGHUB: {
          if ("layout/design_routing_hub_0".equals(tag)) {
            return new DesignRoutingHubBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_routing_hub is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_DESIGNRULEPROVIDERSEDITOR: {
          if ("layout/design_rule_providers_editor_0".equals(tag)) {
            return new DesignRuleProvidersEditorBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_rule_providers_editor is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNRULESNIPPET: {
          if ("layout/design_rule_snippet_0".equals(tag)) {
            return new DesignRuleSnippetBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_rule_snippet is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNSETTINGS: {
          if ("layout/design_settings_0".equals(tag)) {
            return new DesignSettingsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_settings is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNSETTINGSCOMMON: {
          if ("layout/design_settings_common_0".equals(tag)) {
            return new DesignSettingsCommonBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_settings_common is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNSETTINGSMETAFEATURE: {
          if ("layout/design_settings_meta_feature_0".equals(tag)) {
            return new DesignSettingsMetaFeatureBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_settings_meta_feature is invalid. Received: " + tag);
        }
        // One-argument constructor path; the layout and class names are used exactly as spelled,
        // so the tag string must match them character for character.
        case  LAYOUT_DESIGNSETTINGSOVERIDE: {
          if ("layout/design_settings_overide_0".equals(tag)) {
            return new DesignSettingsOverideBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_settings_overide is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNSUBSCRIPTIONIDENTITY: {
          if ("layout/design_subscription_identity_0".equals(tag)) {
            return new DesignSubscriptionIdentityBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_subscription_identity is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DESIGNTHEMESETTINGS: {
          if ("layout/design_theme_settings_0".equals(tag)) {
            return new DesignThemeSettingsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for design_theme_settings is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_DIALOGAGEKEYHELPER: {
          if ("layout/dialog_age_key_helper_0".equals(tag)) {
            return new DialogAgeKeyHelperBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_age_key_helper is invalid. Received: " + tag);
        }
        // Three slots: the root plus two TextInputEditText children in slots 1 and 2, passed in
        // slot order.
        case  LAYOUT_DIALOGEDITABLEMAPTEXTFIELD: {
          if ("layout/dialog_editable_map_text_field_0".equals(tag)) {
            return new DialogEditableMapTextFieldBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_editable_map_text_field is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_DIALOGFETCHSTATUS: {
          if ("layout/dialog_fetch_status_0".equals(tag)) {
            return new DialogFetchStatusBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DIALOGFILESMENU: {
          if ("layout/dialog_files_menu_0".equals(tag)) {
            return new DialogFilesMenuBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_files_menu is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DIALOGPREFERENCELIST: {
          if ("layout/dialog_preference_list_0".equals(tag)) {
            return new DialogPreferenceListBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_preference_list is invalid. Received: " + tag);
        }
        // One-argument constructor path.
        case  LAYOUT_DIALOGSEARCH: {
          if ("layout/dialog_search_0".equals(tag)) {
            return new DialogSearchBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_search is invalid. Received: " + tag);
        }
        // One-argument constructor path: the binding maps its slots itself.
        case  LAYOUT_DIALOGTEXTFIELD: {
          if ("layout/dialog_text_field_0".equals(tag)) {
            return new DialogTextFieldBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for dialog_text_field is invalid. Received: " + tag);
        }
        // Like common_recycler_list, the root is itself the only bound view, here a TextView. A
        // count of 1 makes slot 0 both the root and the screenTitle field.
        case  LAYOUT_INCLUDESCREENHEADER: {
          if ("layout/include_screen_header_0".equals(tag)) {
            return new IncludeScreenHeaderBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for include_screen_header is invalid. Received: " + tag);
        }
        // Single-view layout again: the root TextView becomes the textView field. The binding is
        // attached directly with setTag under R.id.dataBinding.
        case  LAYOUT_PREFERENCECATEGORY: {
          if ("layout/preference_category_0".equals(tag)) {
            return new PreferenceCategoryBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for preference_category is invalid. Received: " + tag);
        }
        // Root is a MaterialCardView; five slots hold an ImageView, a FrameLayout and two
        // TextViews. They are passed as slots 2, 1, 4, 3.
        case  LAYOUT_PREFERENCECLICKABLE: {
          if ("layout/preference_clickable_0".equals(tag)) {
            return new PreferenceClickableBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for preference_clickable is invalid. Received: " + tag);
        }
        // Six slots, adding a SwitchMaterial in slot 5 to the preference_clickable shape;
        // constructor order is 2, 1, 4, 5, 3.
        case  LAYOUT_PREFERENCESWITCH: {
          if ("layout/preference_switch_0".equals(tag)) {
            return new PreferenceSwitchBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for preference_switch is invalid. Received: " + tag);
        }
        // Two slots: the MaterialCardView root and one TextView in slot 1.
        case  LAYOUT_PREFERENCETIPS: {
          if ("layout/preference_tips_0".equals(tag)) {
            return new PreferenceTipsBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for preference_tips is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table, or a local number with no case. Null
    // tells the caller this mapper does not own the layout, so a dependency mapper can be tried.
    return null;
  }

  /**
   * Multi-root variant, taking the views of a layout that inflates to several top-level views. It
   * never builds a binding: an empty array returns null at once, and a known layout whose first
   * view has no tag throws. Every other input, including a correctly tagged known layout, returns
   * null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views.length == 0) {
      return null;
    }
    // Only views[0] is checked for a tag; the remaining views in the array are never read.
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  /** The property name of data-binding property id {@code localId} (see design.BR). */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /** The layout id of a layout tag ("layout/<name>_0"), or 0 for a layout not of this app. */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.app, "app");
      sKeys.put(BR.app, "app");
      sKeys.put(BR.clashRunning, "clashRunning");
      sKeys.put(BR.clicked, "clicked");
      sKeys.put(BR.configurationEditable, "configurationEditable");
      sKeys.put(BR.coreVersion, "coreVersion");
      sKeys.put(BR.currentInBase, "currentInBase");
      sKeys.put(BR.currentInBaseDir, "currentInBaseDir");
      sKeys.put(BR.empty, "empty");
      sKeys.put(BR.file, "file");
      sKeys.put(BR.hasProfiles, "hasProfiles");
      sKeys.put(BR.insets, "insets");
      sKeys.put(BR.master, "master");
      sKeys.put(BR.mode, "mode");
      sKeys.put(BR.processing, "processing");
      sKeys.put(BR.profile, "profile");
      sKeys.put(BR.profileName, "profileName");
      sKeys.put(BR.selected, "selected");
      sKeys.put(BR.selected, "selected");
      sKeys.put(BR.self, "self");
      sKeys.put(BR.surface, "surface");
      sKeys.put(BR.tunnelStarting, "tunnelStarting");
      sKeys.put(BR.versionName, "versionName");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(52);

    static {
      sKeys.put("layout/adapter_app_0", R.layout.adapter_app);
      sKeys.put("layout/adapter_editable_text_list_0", R.layout.adapter_editable_text_list);
      sKeys.put("layout/adapter_editable_text_map_0", R.layout.adapter_editable_text_map);
      sKeys.put("layout/adapter_file_0", R.layout.adapter_file);
      sKeys.put("layout/adapter_log_message_0", R.layout.adapter_log_message);
      sKeys.put("layout/adapter_profile_0", R.layout.adapter_profile);
      sKeys.put("layout/adapter_profile_provider_0", R.layout.adapter_profile_provider);
      sKeys.put("layout/adapter_provider_0", R.layout.adapter_provider);
      sKeys.put("layout/adapter_sideload_provider_0", R.layout.adapter_sideload_provider);
      sKeys.put("layout/bottom_sheet_main_mode_0", R.layout.bottom_sheet_main_mode);
      sKeys.put("layout/bottom_sheet_proxy_groups_0", R.layout.bottom_sheet_proxy_groups);
      sKeys.put("layout/common_recycler_list_0", R.layout.common_recycler_list);
      sKeys.put("layout/component_action_label_0", R.layout.component_action_label);
      sKeys.put("layout/component_action_text_field_0", R.layout.component_action_text_field);
      sKeys.put("layout/component_large_action_label_0", R.layout.component_large_action_label);
      sKeys.put("layout/design_about_0", R.layout.design_about);
      sKeys.put("layout/design_access_control_0", R.layout.design_access_control);
      sKeys.put("layout/design_app_crashed_0", R.layout.design_app_crashed);
      sKeys.put("layout/design_companion_remote_0", R.layout.design_companion_remote);
      sKeys.put("layout/design_config_script_0", R.layout.design_config_script);
      sKeys.put("layout/design_connections_0", R.layout.design_connections);
      sKeys.put("layout/design_effective_rules_0", R.layout.design_effective_rules);
      sKeys.put("layout/design_files_0", R.layout.design_files);
      sKeys.put("layout/design_language_settings_0", R.layout.design_language_settings);
      sKeys.put("layout/design_logcat_0", R.layout.design_logcat);
      sKeys.put("layout/design_logs_0", R.layout.design_logs);
      sKeys.put("layout/design_main_0", R.layout.design_main);
      sKeys.put("layout/design_new_profile_0", R.layout.design_new_profile);
      sKeys.put("layout/design_profile_config_0", R.layout.design_profile_config);
      sKeys.put("layout/design_properties_0", R.layout.design_properties);
      sKeys.put("layout/design_request_history_0", R.layout.design_request_history);
      sKeys.put("layout/design_routing_hub_0", R.layout.design_routing_hub);
      sKeys.put("layout/design_rule_providers_editor_0", R.layout.design_rule_providers_editor);
      sKeys.put("layout/design_rule_snippet_0", R.layout.design_rule_snippet);
      sKeys.put("layout/design_settings_0", R.layout.design_settings);
      sKeys.put("layout/design_settings_common_0", R.layout.design_settings_common);
      sKeys.put("layout/design_settings_meta_feature_0", R.layout.design_settings_meta_feature);
      sKeys.put("layout/design_settings_overide_0", R.layout.design_settings_overide);
      sKeys.put("layout/design_subscription_identity_0", R.layout.design_subscription_identity);
      sKeys.put("layout/design_theme_settings_0", R.layout.design_theme_settings);
      sKeys.put("layout/dialog_age_key_helper_0", R.layout.dialog_age_key_helper);
      sKeys.put("layout/dialog_editable_map_text_field_0", R.layout.dialog_editable_map_text_field);
      sKeys.put("layout/dialog_fetch_status_0", R.layout.dialog_fetch_status);
      sKeys.put("layout/dialog_files_menu_0", R.layout.dialog_files_menu);
      sKeys.put("layout/dialog_preference_list_0", R.layout.dialog_preference_list);
      sKeys.put("layout/dialog_search_0", R.layout.dialog_search);
      sKeys.put("layout/dialog_text_field_0", R.layout.dialog_text_field);
      sKeys.put("layout/include_screen_header_0", R.layout.include_screen_header);
      sKeys.put("layout/preference_category_0", R.layout.preference_category);
      sKeys.put("layout/preference_clickable_0", R.layout.preference_clickable);
      sKeys.put("layout/preference_switch_0", R.layout.preference_switch);
      sKeys.put("layout/preference_tips_0", R.layout.preference_tips);
    }
  }
}
