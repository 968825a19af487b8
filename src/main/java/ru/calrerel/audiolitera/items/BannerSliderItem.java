package ru.calrerel.audiolitera.items;

import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.event.EventMessage;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SliderHolder;
import ru.calrerel.audiolitera.widgets.ImageSliderView;

/**
 * Создаёт виджет слайдера баннеров в ленте коллекций
 */
public class BannerSliderItem extends BaseAudioItem<SliderHolder> {

  private List<Banner> banners;

  public BannerSliderItem (List<Banner> banners) {
    this.banners = banners;
  }

  @Override
  public int getLayoutRes () {
    return R.layout.banners;
  }

  @Override
  public SliderHolder newViewHolder (View view, AudioListAdapter adapter) {
    return new SliderHolder (view, adapter);
  }

  @Override
  public void bindItem (AudioListAdapter adapter, SliderHolder holder, int position, List<Object> payloads, Object checkPoint) {

    // The sliders are rebuilt only when the list is empty, the count differs or a banner has no
    // cover. Otherwise existing slides are updated in place by index.
    SliderAdapter sliderAdapter = ((InfinitePagerAdapter) ((ViewPagerEx) holder.getSliderLayout ().findViewById (R.id.daimajia_slider_viewpager)).getAdapter ()).getRealAdapter ();
    boolean allCovered = true;
    for (Banner banner : banners) allCovered &= banner.getCoverId () != 0;

    if (banners.size () == 0 || banners.size () != sliderAdapter.getCount () || !allCovered) {

      // заново заполняем слайд-шоу

      holder.getSliderLayout ().removeAllSliders ();

      for (int i = 0; i < banners.size (); i++) {

        // пропускаем баннеры без обложки

        if (banners.get (i).getCoverId () != 0) {

          // инициализируем слайдер и задаём ему ссылку на изображение баннера

          final ImageSliderView sliderView = new ImageSliderView (adapter.getCallbacks ().getContext (), banners.get (i).getCoverId ());
          sliderView.image (ApiClient.getBannerUrl (banners.get (i)));
          // The cover version is passed as the corner radius.
          sliderView.setCornerRadius (banners.get (i).getCoverVersion ());
          // The index is copied into a final variable so the click listener can read it.
          final int bannerIndex = i;

          // назначаем баннеру обработчик

          sliderView.setOnSliderClickListener (new BaseSliderView.OnSliderClickListener () {
            @Override
            public void onSliderClick (BaseSliderView slider) {
              Banner banner = banners.get (bannerIndex);

              // если баннер ссылается на несколько книг, то переходим к его коллекции

              if (banner.getBooksWithThisBanner ().size () > 1) {

                // передаём коллекцию книг, которая должна открыться, в общую шину

                EventBus.getDefault ().post (new EventMessage (2, banners.get (bannerIndex)));
              }
              else {

                // если в коллекции одна книга, то переходим к ней

                if (banner.getBooksWithThisBanner ().size () > 0) {

                  // передаём книгу, которая должна открыться, в общую шину

                  EventBus.getDefault ().post (new EventMessage (5, banner.getBooksWithThisBanner ().get (0)));
                }
              }
            }
          });

          // добавляем слайдер в контейнер

          holder.getSliderLayout ().addSlider (sliderView);
        }
      }

      // The slider is reset to the first slide after refilling.
      holder.getSliderLayout ().setCurrentPosition (0);

      holder.getSliderLayout ().stopAutoCycle ();

      // Auto-cycling every 5000 ms runs only when there is more than one banner.
      if (banners.size () > 1) {
        holder.getSliderLayout ().startAutoCycle (5000L, 5000L, true);
      }

      if (banners.size () <= 1) {

        // прячем индикатор слайда, если баннер всего один

        holder.getSliderLayout ().getPagerIndicator ().setVisibility (View.GONE);
      }
      else {
        holder.getSliderLayout ().getPagerIndicator ().setVisibility (View.VISIBLE);
      }
    }
    else {
      // Slide i matches banner i here, as no banner was skipped.
      for (int i = 0; i < sliderAdapter.getCount (); i++) {
        ImageSliderView slider = (ImageSliderView) sliderAdapter.getSliderView (i);
        // A slide is reloaded only when its cover id changed.
        if (!slider.getImageId ().equals ((banners.get (i).getCoverId ()))) {
          slider.image (ApiClient.getBannerUrl (banners.get (i)));
          slider.setImageId (banners.get (i).getCoverId ());
          slider.setCornerRadius (banners.get (i).getCoverVersion ());

          // обновляем также его отображение

          View view = slider.getSliderView ();
          if (view != null) {
            // Redraws the already inflated view so the new image appears without rebuilding the
            // slider.
            slider.loadImage (view, ((ImageView) view.findViewById (R.id.daimajia_slider_image)), true);
          }
        }
      }
    }
  }

  @Override
  public boolean equals (Object o) {
    // All slider items compare equal, so the list treats the slider as a single item.
    if (o instanceof BannerSliderItem) {
      return true;
    }
    return false;
  }
}
