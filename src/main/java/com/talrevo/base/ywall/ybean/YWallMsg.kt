package com.talrevo.base.ywall.ybean

/**
 * EventBus event the base library posts from its wall.
 */
class YWallMsg
