package com.github.kr328.clash.design.adapter;

/**
 * Order options for the proxy picker list.
 */
public enum ProxyPickerSort {
    Config,
    Delay,
    Name;
}
