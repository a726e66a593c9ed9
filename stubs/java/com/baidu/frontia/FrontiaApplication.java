// Stand-in for the Baidu push (Frontia) application base class: a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
