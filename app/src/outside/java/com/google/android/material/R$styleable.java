/*
 * Constant int arrays, one per name, grouped under a single holder class. Within every array the
 * values rise strictly, and the smaller eight-digit values always come before the ten-digit ones.
 * A position in an array is meaningful only together with that array's order, so reordering or
 * inserting an entry shifts every later position. Many arrays repeat the same values; the pair
 * 2130969685 and 2130969696 appears in most shape-bearing entries.
 */
package com.google.android.material;

/**
 * Abstract with only static fields, so it serves as a namespace and is never instantiated here.
 */
public abstract class R$styleable {
    /**
     * All ten-digit values, with none of the smaller kind. The run from 2130968659 through
     * 2130968676 is almost contiguous, skipping only 2130968665.
     */
    public static final int[] Badge = {
        2130968637, 2130968649, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663,
        2130968664, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671,
        2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130969220, 2130969221,
        2130969301, 2130969488, 2130969492, 2130969575, 2130969577, 2130970012, 2130970013
    };
    /**
     * A single small value comes first, then the ten-digit run. LinearProgressIndicator keeps its
     * own shorter list and shares no value with this one.
     */
    public static final int[] BaseProgressIndicator = {
        16843065, 2130969204, 2130969243, 2130969246, 2130969251, 2130969503, 2130969709,
        2130969711, 2130969974, 2130969977, 2130969994, 2130970022, 2130970023, 2130970024,
        2130970030, 2130970032, 2130970033, 2130970034
    };
    /**
     * This array opens with the same three small values as SideSheetBehavior_Layout, and both also
     * contain 2130968657 and 2130968684.
     */
    public static final int[] BottomSheetBehavior_Layout = {
        16843039, 16843040, 16843840, 2130968657, 2130968681, 2130968684, 2130968685, 2130968686,
        2130968687, 2130968688, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694,
        2130968695, 2130969181, 2130969421, 2130969422, 2130969423, 2130969594, 2130969596,
        2130969597, 2130969601, 2130969685, 2130969696, 2130969708
    };
    /**
     * Eleven consecutive values from 2130968744 to 2130968754, with no gaps.
     */
    public static final int[] Carousel = {
        2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750,
        2130968751, 2130968752, 2130968753, 2130968754
    };
    /**
     * The eight small values lead, and the shape pair 2130969685, 2130969696 sits near the end.
     */
    public static final int[] Chip = {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 16844144,
        2130968764, 2130968765, 2130968769, 2130968770, 2130968773, 2130968774, 2130968775,
        2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783,
        2130968788, 2130968789, 2130968790, 2130968792, 2130968806, 2130968807, 2130968808,
        2130968809, 2130968810, 2130968811, 2130968812, 2130969055, 2130969173, 2130969205,
        2130969224, 2130969229, 2130969660, 2130969685, 2130969696, 2130969714, 2130969892,
        2130969907
    };
    /**
     * It shares 2130969682 and 2130969727 with MaterialButtonToggleGroup.
     */
    public static final int[] ChipGroup = {
        2130968763, 2130968784, 2130968785, 2130968786, 2130969682, 2130969726, 2130969727
    };
    public static final int[] ClockFaceView = {2130968802, 2130968805};
    /**
     * 2130969457 is also the only entry of RadialViewGroup.
     */
    public static final int[] ClockHandView = {2130968803, 2130969457, 2130969683};
    /**
     * Its first value is the only entry of FloatingActionButton_Behavior_Layout.
     */
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = {
        2130968682, 2130968683
    };
    public static final int[] FloatingActionButton_Behavior_Layout = {2130968682};
    public static final int[] FlowLayout = {2130969217, 2130969384};
    /**
     * Nine consecutive values from 2130969153 to 2130969161.
     */
    public static final int[] FocusRingDrawable = {
        2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159,
        2130969160, 2130969161
    };
    public static final int[] ForegroundLinearLayout = {16843017, 16843264, 2130969177};
    public static final int[] LinearProgressIndicator = {
        2130969241, 2130969248, 2130969990, 2130969992, 2130969993
    };
    public static final int[] MaterialAlertDialog = {
        2130968650, 2130968651, 2130968652, 2130968653, 2130968657
    };
    public static final int[] MaterialAutoCompleteTextView = {
        16843296, 16843916, 2130969028, 2130969721, 2130969722, 2130969723, 2130969724
    };
    /**
     * Seven small values come first, and 16843237 also appears in Chip and MaterialCardView.
     */
    public static final int[] MaterialButton = {
        16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657,
        2130968658, 2130968956, 2130969036, 2130969223, 2130969225, 2130969227, 2130969228,
        2130969230, 2130969231, 2130969585, 2130969660, 2130969675, 2130969676, 2130969677,
        2130969678, 2130969685, 2130969696, 2130969771, 2130969772, 2130969958
    };
    /**
     * It differs from MaterialButtonToggleGroup while sharing its first two small values,
     * 2130969253 and the shape pair.
     */
    public static final int[] MaterialButtonGroup = {
        16842766, 16843027, 2130968731, 2130969253, 2130969586, 2130969590, 2130969685, 2130969696
    };
    public static final int[] MaterialButtonGroup_Layout = {2130969373, 2130969374};
    public static final int[] MaterialButtonToggleGroup = {
        16842766, 16843027, 2130968762, 2130969253, 2130969682, 2130969685, 2130969696, 2130969727
    };
    /**
     * 16843277 is its only small value, and 2130968657 is shared with several dialog and sheet
     * arrays.
     */
    public static final int[] MaterialCalendar = {
        16843277, 2130968657, 2130968985, 2130968986, 2130968987, 2130968988, 2130969574,
        2130969645, 2130970053, 2130970054, 2130970055
    };
    public static final int[] MaterialCalendarItem = {
        16843191, 16843192, 16843193, 16843194, 2130969261, 2130969275, 2130969276, 2130969283,
        2130969284, 2130969289
    };
    public static final int[] MaterialCardView = {
        16843237, 2130968739, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769,
        2130969660, 2130969685, 2130969696, 2130969760, 2130969771, 2130969772
    };
    /**
     * The last value, 2130970010, is also in MaterialRadioButton and is the only entry of
     * SwitchMaterial.
     */
    public static final int[] MaterialCheckBox = {
        16843015, 2130968724, 2130968726, 2130968728, 2130968729, 2130968734, 2130968755,
        2130968771, 2130969056, 2130969063, 2130969660, 2130970010
    };
    public static final int[] MaterialDivider = {
        2130969002, 2130969004, 2130969005, 2130969007, 2130969303
    };
    public static final int[] MaterialRadioButton = {2130968734, 2130969660, 2130970010};
    /**
     * The pair itself, reused in about twenty other arrays here.
     */
    public static final int[] MaterialShape = {2130969685, 2130969696};
    public static final int[] MaterialSpring = {2130968984, 2130969770};
    public static final int[] MaterialSwitch = {
        2130969917, 2130969918, 2130969919, 2130969920, 2130969979, 2130969980, 2130969981
    };
    /**
     * It shares 16844144 and 2130969173 with Chip, and 16844159 and 2130969383 with
     * MaterialTextView.
     */
    public static final int[] MaterialTextAppearance = {
        16843958, 16844144, 16844159, 2130969173, 2130969383
    };
    public static final int[] MaterialTextView = {16842804, 16844159, 2130969383};
    public static final int[] MaterialToolbar = {
        2130969415, 2130969417, 2130969568, 2130969685, 2130969696, 2130969782, 2130969943
    };
    public static final int[] RadialViewGroup = {2130969457};
    public static final int[] ScrollingViewBehavior_Layout = {2130968691};
    /**
     * Ten values with a gap at 2130968956, which appears in MaterialButton instead.
     */
    public static final int[] ShapeAppearance = {
        2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958,
        2130968959, 2130968960, 2130968961
    };
    public static final int[] ShapeableImageView = {
        2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944,
        2130969685, 2130969696, 2130969771, 2130969772
    };
    /**
     * It begins like BottomSheetBehavior_Layout but is shorter, and it ends with the shape pair.
     */
    public static final int[] SideSheetBehavior_Layout = {
        16843039, 16843040, 16843840, 2130968657, 2130968684, 2130968950, 2130969685, 2130969696
    };
    public static final int[] SnackbarLayout = {
        16843039, 2130968612, 2130968630, 2130968654, 2130968657, 2130968658, 2130969036,
        2130969486, 2130969685, 2130969696
    };
    public static final int[] StateListSizeChange = {2130970035};
    public static final int[] SwitchMaterial = {2130970010};
    /**
     * An ascending run from 2130969797 to 2130969825 with three gaps: 2130969819, 2130969822 and
     * 2130969826 are absent.
     */
    public static final int[] TabLayout = {
        2130969797, 2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803,
        2130969804, 2130969805, 2130969806, 2130969807, 2130969808, 2130969809, 2130969810,
        2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817,
        2130969818, 2130969820, 2130969821, 2130969823, 2130969824, 2130969825
    };
    public static final int[] TextInputEditText = {2130969897};
    /**
     * The longest array here, with seven small values first and the shape pair among the ten-digit
     * values.
     */
    public static final int[] TextInputLayout = {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968707,
        2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714,
        2130968715, 2130968716, 2130968717, 2130968962, 2130968963, 2130968964, 2130968965,
        2130968966, 2130968967, 2130968971, 2130968972, 2130969043, 2130969044, 2130969045,
        2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969057, 2130969058,
        2130969059, 2130969060, 2130969061, 2130969062, 2130969064, 2130969065, 2130969073,
        2130969200, 2130969201, 2130969202, 2130969203, 2130969209, 2130969210, 2130969211,
        2130969212, 2130969213, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609,
        2130969619, 2130969620, 2130969621, 2130969628, 2130969629, 2130969630, 2130969685,
        2130969696, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
        2130969753, 2130969787, 2130969788, 2130969789
    };
    /**
     * 16842804 is shared with Chip and MaterialTextView.
     */
    public static final int[] ThemeEnforcement = {16842804, 2130969053, 2130969054};
}
