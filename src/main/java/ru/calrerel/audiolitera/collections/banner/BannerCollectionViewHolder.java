/*
 * View holder for a banner collection card. It keeps the title view and exactly three cover image
 * views, indexed 0 to 2, for BannerCollectionItem to fill. A tap posts the bound banner to the
 * default EventBus.
 */
package ru.calrerel.audiolitera.collections.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.event.EventMessage;

/**
 * Отображение коллекции книг по баннеру
 */
public class BannerCollectionViewHolder extends FlexibleViewHolder {

  private TextView title;
  private ImageView[] covers;
  /**
   * Null until setBanner runs, so a tap before the first bind posts a message carrying null.
   */
  private Banner banner;

  public BannerCollectionViewHolder (View view, FlexibleAdapter adapter) {
    super (view,adapter);
    // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
    getContentView ().setOnClickListener (this);

    title = (TextView) view.findViewById (R.id.title);

    // The size is fixed at three, and getCover throws ArrayIndexOutOfBoundsException for any index
    // outside 0..2.
    covers = new ImageView[3];

    covers[0] = (ImageView) view.findViewById (R.id.image1);
    covers[1] = (ImageView) view.findViewById (R.id.image2);
    covers[2] = (ImageView) view.findViewById (R.id.image3);
  }

  public TextView getTitle () {
    return title;
  }

  public void setBanner (Banner banner) {
    this.banner = banner;
  }

  public ImageView getCover (int index) {
    return covers[index];
  }

  @Override
  public void onClick (android.view.View view) {
    // The FlexibleViewHolder click handling runs first, then the banner is posted as an
    // EventMessage with code 2.
    super.onClick (view);

    // передаём коллекцию книг, которая должна открыться, в общую шину

    EventBus.getDefault ().post (new EventMessage (2, banner));
  }
}
