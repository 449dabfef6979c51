package cn.talrolor.lib.webview.component.video;

import android.view.ViewGroup;

/**
 * Video容器工厂
 */
public interface VideoContainerFactory {

  /**
   * 获取显示视频的容器
   */
  ViewGroup getContainer();
}
