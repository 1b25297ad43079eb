/*
 * Holds only the ROM_TYPE enum; nothing here chooses among its values.
 */
package com.dralenex.xiaomi_push;

/**
 * Which push channel a device can take, by the vendor ROM it runs.
 */
public class StrategyConfig {

    public enum ROM_TYPE {
        EMUI, MIUI, FLYME, OTHER
    }
}
