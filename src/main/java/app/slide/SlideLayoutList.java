/*
 * Keeps a list of SlideLayouts so that one of them can close all the others. Entries are added or
 * removed through setTracked, and nothing stops the same layout being added twice.
 */
package app.slide;

import com.dorvolor.im.style.widget.slide.SlideLayout;

import java.util.ArrayList;
import java.util.List;

public class SlideLayoutList {
    public List<SlideLayout> layouts=new ArrayList<>();

    public boolean closeOthers(SlideLayout currentSlideLayout){
      if(layouts.size()<=0){
          return false;
      }
      boolean closed=false;
      for(int i=0;i<layouts.size();i++){
          SlideLayout slideLayout=layouts.get(i);
          // Null entries and the current layout stay in the list; i-- rechecks the index that the
          // next entry shifts into after a removal.
          if(slideLayout!=null&&slideLayout!=currentSlideLayout){
              slideLayout.close();
              layouts.remove(slideLayout);
              i--;
              closed=true;
          }
      }
          return closed;
    }
    public void setTracked(SlideLayout tracked, boolean isTracked) {
      if(isTracked){
          layouts.add(tracked);
      }else{
          layouts.remove(tracked);
      }
    }
}
