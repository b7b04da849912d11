/*
 * Enumerates the desync strategy kinds; declaration order fixes each constant's ordinal.
 */
package com.github.kr328.clash.design.model;

public enum DesyncStrategyKind {
    RecordSplit,
    PacketSplit,
    Combined,
    Random,
    Disorder,
    OutOfBand,
    Decoy,
    UdpDecoy
}
