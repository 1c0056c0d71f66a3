/*
 * Lets a view or fragment hand a jump bundle to a host that shows the login dialog.
 */
package com.nortero.beauty360.view;

import android.os.Bundle;

/**
 * 未登录时打开登录框，args 为登录后要跳转的页面参数
 */
public interface LoginListener {
    void showLoginDialog(Bundle args);
}
