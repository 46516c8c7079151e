package org.drademex.mentiroso.util.viewflow;

/**
 * Supplies the label for each page position, such as "3 / 10".
 */
public interface TitleProvider {
   /**
    * Title info for the specified position
    * 
    * @param position
    * @return Title info for the specified position
    */
   public String getTitle(int position);
}
