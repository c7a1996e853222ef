package com.zdfutures.www.popwindow

/** The quick-login screen's account drop-down is the same pop-up. */
typealias FingerLoginPopWindow = LoginPopWindow
