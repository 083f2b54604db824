/*
 * A mood choice: an icon resource id plus its display name.
 */
package com.jp.powersave.perfects.diary

class FeelBean(var iconId: Int, var name: String)
