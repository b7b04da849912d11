/*
 * Value suppliers for MainDesign chosen by $r8$classId: 0 gives the navigation target for the
 * current tab, or null when no tab is set, while 1 and every other id return the proxyGroupLayout
 * string from uiStore.
 */
package com.github.kr328.clash.design;

import kotlin.jvm.functions.Function0;
import kotlin.text.RegexKt;

public final /* synthetic */ class MainDesignPagerKt$$ExternalSyntheticLambda1 implements Function0 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ MainDesign f$0;

    public /* synthetic */ MainDesignPagerKt$$ExternalSyntheticLambda1(MainDesign mainDesign, int i) {
        this.$r8$classId = i;
        this.f$0 = mainDesign;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                MainDesign mainDesign = this.f$0;
                MainDesign$MainTab currentTab = mainDesign.getCurrentTab();
                return currentTab != null ? RegexKt.navForMainTab(mainDesign, currentTab) : null;
            }
            case 1:
                // The delegate is read on each call, so callers get the current value rather than
                // one held from construction.
                return (String) this.f$0.uiStore.proxyGroupLayout$delegate.getValue();
            default:
                return (String) this.f$0.uiStore.proxyGroupLayout$delegate.getValue();
        }
    }
}
