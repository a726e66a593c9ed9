package com.belvenor.lib.interfaces;

/**
 * Setup hooks. The base classes call findViews, setListener, setValues and then getData, in that
 * order.
 */
public interface CustomMethod {

	 int getContentView(); // 设置内容(该方法不在init里面调用)

	 void findViews(); // 绑定控件

	 void setListener(); // 设置点击监听

	 void setValues(); // 设置值或其他辅助设置

	 void getData(); // 获得数据

	 void refleshData(); // 刷新数据

}
