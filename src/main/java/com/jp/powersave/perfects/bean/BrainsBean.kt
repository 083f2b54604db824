/*
 * A riddle entry: its question text and its answer.
 */
package com.jp.powersave.perfects.bean

class BrainsBean(var content: String?, var answer: String?)
