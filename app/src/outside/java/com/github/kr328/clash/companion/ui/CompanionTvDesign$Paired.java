/*
 * Holds one pairing entry as three strings, token hash, label and paired-at text, stored
 * unchanged.
 */
package com.github.kr328.clash.companion.ui;

public final class CompanionTvDesign$Paired {
    public final String tokenHash;
    public final String label;
    public final String pairedAt;

    public CompanionTvDesign$Paired(String tokenHash, String label, String pairedAt) {
        this.tokenHash = tokenHash;
        this.label = label;
        this.pairedAt = pairedAt;
    }
}
