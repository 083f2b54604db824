/*
 * Wraps one drawable resource id; diaries use it for their background.
 */
package com.jp.powersave.perfects.diary

class ImageBean(var iconId: Int)
