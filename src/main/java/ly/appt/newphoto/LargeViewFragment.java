/*
 * Base fragment that sizes a view as a square from the display size and records the result in a
 * static height. Both methods reserve room for buttons, then use the larger of the remaining
 * height and the full width as the side. Both write the result to blazarViewHeight, so whichever
 * method ran last sets the value seen by every fragment.
 */
package ly.appt.newphoto;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class LargeViewFragment extends Fragment {
  /**
   * Shared by every instance; holds 400 until either method runs.
   */
  public static int blazarViewHeight = 400;

  public void scaleLargeView(View parentlayout) {
    ViewGroup.LayoutParams params = parentlayout.getLayoutParams();
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    // 102 dp of button space converted to pixels; at density 3.0 that is 306.
    double buttonsHeight = 102.0 * getResources().getDisplayMetrics().density;
    int displayHeight, displayWidth;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      display.getSize(size);
      displayHeight = size.y - (int) buttonsHeight;
      displayWidth = size.x;
    } else {
      displayHeight = display.getHeight() - (int) buttonsHeight;  // deprecated
      displayWidth = display.getWidth();  // deprecated
    }
    // Portrait 1080 by 1920 at density 3.0: 1920 - 306 = 1614 beats 1080, so the side is 1614.
    params.width = (displayHeight >= displayWidth ? displayHeight : displayWidth);

    params.height = params.width;

    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

    Point p = new Point();
    display.getSize(p);
    int h = p.x > p.y ? p.x : p.y;

    int actionBarHeight = 0;

    // Padding in dp left along the longer side. In the portrait example, (1920 - 1614) / 3 = 102,
    // so the height stays as it is. In landscape 1920 by 1080, the side is 1920 and the padding is
    // 0, so the height is cut to 1920 - 300 = 1620 and the view is no longer square.
    int padding = (int) ((h - params.height + actionBarHeight) / metrics.density);
    if (padding < 100) {
      h += actionBarHeight;
      params.height = (int) ((h - 100 * metrics.density));
    }

    blazarViewHeight = params.height;

    parentlayout.setLayoutParams(params);
  }


  void scaleBlazarView(View parentlayout) {
    ViewGroup.LayoutParams params = parentlayout.getLayoutParams();
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    // 142 dp reserved; at density 3.0 on 1080 by 1920 that gives 1920 - 426 = 1494 for both width
    // and height, with no further cap.
    double buttonsHeight = 142.0 * getResources().getDisplayMetrics().density;
    int displayHeight, displayWidth;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      display.getSize(size);
      displayHeight = size.y - (int) buttonsHeight;
      displayWidth = size.x;
    } else {
      displayHeight = display.getHeight() - (int) buttonsHeight;  // deprecated
      displayWidth = display.getWidth();  // deprecated
    }
    params.width = (displayHeight >= displayWidth ? displayHeight : displayWidth);
    params.height = params.width;

    blazarViewHeight = params.height;

    parentlayout.setLayoutParams(params);
  }
}
