/*
 * Subclasses the JPush SDK's JCommonService, adding and overriding nothing.
 */
package com.jp.powersave.perfects.service

import cn.jpush.android.service.JCommonService

class XTJGService : JCommonService()
