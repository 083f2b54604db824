package com.jp.powersave.perfects.ui.ring
