/*
 * Lets the user preview image filters over an enhanced photo and save the chosen one. setupUi
 * builds a row of FilterButton views, keyed by display name in buttonMap, and each button knows
 * how to create its GPU filter. Selecting a button installs that filter on the inherited preview
 * surface and re-renders. The selected name, the before/after toggle and the polka-dot size are
 * kept as instance state, and onStart reapplies them once setupUi has built the buttons. Continue
 * creates a fresh copy of the selected filter, renders the result and hands the bitmap to a
 * background save task that opens the completion screen.
 */
package au.com.brivabex.enhancebooth.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.brivabex.enhancebooth.android.async.SaveUpdatedImageTask;
import au.com.brivabex.enhancebooth.android.opengl.DotFilter;
import au.com.brivabex.enhancebooth.android.opengl.ToonFilter;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

/**
 * GPUImageFilter is the generic argument, so any filter kind (lookup table, shader or group) can
 * be installed on the preview.
 */
@EActivity(resName="activity_filter")
public class FilterActivity extends AbstractGPUImageFilterActivity<GPUImageFilter> {
	
	/**
	 * Horizontal strip holding the filter buttons; select() scrolls it to center the chosen one.
	 */
	@ViewById(resName="filter_scroll")
	protected HorizontalScrollView scrollView;

	/**
	 * Toggles between the unfiltered image and the selected filter; it shows the "before" label
	 * while a filter is on screen and the "after" label while the plain image is shown.
	 */
	@ViewById(resName="filter_before_button")
	protected Button beforeButton;
	
	/**
	 * Maps display name to button; the LinkedHashMap keeps insertion order. onStart and
	 * beforeClicked look buttons up by selectedFilterName, so those names must be keys added here.
	 */
	private Map<String, FilterButton> buttonMap;
	
	/**
	 * The button whose filter is on screen; it stays null until the first select(), and the
	 * free-version check in select() depends on that.
	 */
	private FilterButton selectedButton;
	
	/**
	 * The running save, kept so onStop can cancel it and close its dialog; null when none is
	 * running.
	 */
	private SaveUpdatedImageTask saveTask;
	
	/**
	 * Restored after recreation so onStart can reselect the same filter; null makes onStart fall
	 * back to "Original".
	 */
	@InstanceState protected String selectedFilterName;
	
	/**
	 * Zero means not yet computed; the polka-dot filter fills it on first use, and it is saved so
	 * the dot size stays the same after recreation.
	 */
	@InstanceState protected float dotFilterFractionalWidthOfPixel;
	
	@InstanceState protected boolean showingBefore = false;
	
	/**
	 * Targets the FilterActivity_ subclass that AndroidAnnotations generates to do the view and
	 * click injection; the image Uri travels as the intent's data.
	 */
	public static Intent start(Context context, Uri enhancedImage) {
		
		Intent startMe = new Intent(context, FilterActivity_.class);
		startMe.setData(enhancedImage);
		return startMe;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash session is started here, before setupUi sends its event.
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	}

	/**
	 * Runs after the annotated views are injected, so scrollView and beforeButton are usable; it
	 * runs before onStart looks buttons up in buttonMap.
	 */
	@AfterViews
	protected void setupUi() {
		
		BugSenseHandler.sendEvent("Reached filter activty");
		
		// Each FilterButton adds its own view to this container in its constructor, so the
		// on-screen order is the construction order below.
		LinearLayout filterButtonLayout = (LinearLayout) findViewById(R.id.filter_button_container);
		
		buttonMap = new LinkedHashMap<String, FilterButton>();
		
		// Original
		buttonMap.put("Original", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_invert, "Original"){

			// Overridden with a pass-through filter, so the lookup resource given to this button
			// is never decoded.
			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImageFilter();
			}
			
		});
		
		// The enhance type decides which lookup-table set is offered; for any other type only
		// Original and the shader filters below are added.
		if (Utility.getEnhanceType(this) == Utility.EnhanceType.ENHANCE) {
			
			// Faded image
			buttonMap.put("Faded", new FilterButton(filterButtonLayout, R.raw.fifty_saturate, R.drawable.filter_01, "Faded"));
			
			// Tough image
			buttonMap.put("Tough", new FilterButton(filterButtonLayout, R.raw.threehundred_two, R.drawable.filter_02, "Tough"));
			
			// Onyx image
			buttonMap.put("Onyx", new FilterButton(filterButtonLayout, R.raw.bw_nightmare, R.drawable.filter_bw, "Onyx"));
			
			// Cool image
			buttonMap.put("Cool", new FilterButton(filterButtonLayout, R.raw.cool, R.drawable.filter_06, "Cool"));
			
			// Bright image
			buttonMap.put("Bright", new FilterButton(filterButtonLayout, R.raw.desat_levels, R.drawable.filter_07, "Bright"));
			
			// Exposed image
			buttonMap.put("Exposed", new FilterButton(filterButtonLayout, R.raw.exposure, R.drawable.filter_08, "Exposed"));
			
			// Rich image
			buttonMap.put("Rich", new FilterButton(filterButtonLayout, R.raw.fallen2, R.drawable.filter_09, "Rich"));
			
			// Icy image
			buttonMap.put("Icy", new FilterButton(filterButtonLayout, R.raw.icy, R.drawable.filter_10, "Icy"));
			
			// Earth image
			buttonMap.put("Earth", new FilterButton(filterButtonLayout, R.raw.nightmare_pink, R.drawable.filter_11, "Earth"));
			
			// Vintage image
			buttonMap.put("Vintage", new FilterButton(filterButtonLayout, R.raw.old, R.drawable.filter_12, "Vintage"));
			
			// Pink image
			buttonMap.put("Pink", new FilterButton(filterButtonLayout, R.raw.pink_screen_contrast, R.drawable.filter_13, "Pink"));
			
			// Shade image
			buttonMap.put("Shade", new FilterButton(filterButtonLayout, R.raw.risen2, R.drawable.filter_14, "Shade"));
			
			// Sepia image
			buttonMap.put("Sepia", new FilterButton(filterButtonLayout, R.raw.sepia, R.drawable.filter_15, "Sepia"));
			
		} else if (Utility.getEnhanceType(this) == Utility.EnhanceType.LEAN) {
			
			// Faded image
			buttonMap.put("Faded", new FilterButton(filterButtonLayout, R.raw.fifty_saturate, R.drawable.filter_01, "Faded"));
			
			// Onyx image
			buttonMap.put("Onyx", new FilterButton(filterButtonLayout, R.raw.bw_nightmare, R.drawable.filter_bw, "Onyx"));
			
			// Vintage image
			buttonMap.put("Vintage", new FilterButton(filterButtonLayout, R.raw.old, R.drawable.filter_12, "Vintage"));
			
			// Shade image
			buttonMap.put("Shade", new FilterButton(filterButtonLayout, R.raw.risen2, R.drawable.filter_14, "Shade"));
			
			// Sepia image
			buttonMap.put("Sepia", new FilterButton(filterButtonLayout, R.raw.sepia, R.drawable.filter_15, "Sepia"));
			
			// Cooler image
			buttonMap.put("Cooler", new FilterButton(filterButtonLayout, R.raw.cooler, R.drawable.filter_cooler, "Cooler"));
			
			// Deep red image
			buttonMap.put("Deep Red", new FilterButton(filterButtonLayout, R.raw.deep_red, R.drawable.filter_deep_red, "Deep Red"));
			
			// Emerald image
			buttonMap.put("Emerald", new FilterButton(filterButtonLayout, R.raw.emerald, R.drawable.filter_emerald, "Emerald"));
			
			// Lime image
			buttonMap.put("Lime", new FilterButton(filterButtonLayout, R.raw.lime, R.drawable.filter_lime, "Lime"));
			
			// Pink image
			buttonMap.put("Pink", new FilterButton(filterButtonLayout, R.raw.pink, R.drawable.filter_pink, "Pink"));
			
			// Underwater image
			buttonMap.put("Underwater", new FilterButton(filterButtonLayout, R.raw.underwater, R.drawable.filter_underwater, "Underwater"));
			
			// Violet image
			buttonMap.put("Violet", new FilterButton(filterButtonLayout, R.raw.violet, R.drawable.filter_violet, "Violet"));
			
			// Warmer image
			buttonMap.put("Warmer", new FilterButton(filterButtonLayout, R.raw.warmer, R.drawable.filter_warmer, "Warmer"));
			
			// Yellow image
			buttonMap.put("Yellow", new FilterButton(filterButtonLayout, R.raw.yellow, R.drawable.filter_yellow, "Yellow"));
			
		}
		
		// GPU Image Invert Filter
		buttonMap.put("Invert", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_invert, "Invert"){

			// This and the following buttons override createFilter, so their lookup resource
			// argument goes unused, and the recycle checks elsewhere skip their filters because
			// none is a GPUImageLookupFilter.
			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImageColorInvertFilter();
			}
			
		});
		
		// Sobel Edge Detection
		buttonMap.put("Sobel Edge", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_sobel_edge, "Sobel Edge"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImageSobelEdgeDetection();
			}
			
		});
		
		// Posterize
		buttonMap.put("Posterize", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_posterize, "Posterize"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImagePosterizeFilter();
			}
			
		});
		
		// Polka dots
		buttonMap.put("Polka Dots", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_polka_dots, "Polka Dots"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				// The dot filter is built from a raw fragment shader loaded through the inherited
				// getFragmentShader.
				DotFilter filter = new DotFilter(getFragmentShader(R.raw.polkadot_fs));
				// Computed once, as 12 pixels of the longer surface side: a 1080 x 720 surface
				// gives maxDim 1080 and 12 / 1080 ≈ 0.0111. The saved value is reused after
				// recreation.
				if (dotFilterFractionalWidthOfPixel == 0) {
					int maxDim = glSurfaceView.getWidth() > glSurfaceView.getHeight() ? glSurfaceView.getWidth() : glSurfaceView.getHeight();
					dotFilterFractionalWidthOfPixel = 12.0f / maxDim;
				}
				filter.setFractionalWidthOfPixel(dotFilterFractionalWidthOfPixel);
				
				return filter;
			}
			
		});
		
		// Toon with blurred lines
		buttonMap.put("Smooth Toon", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_smooth_toon, "Smooth Toon"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				// The group applies its filters in list order, so the toon shader works on the
				// blurred image, which softens its outlines.
				GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter(0.5f);
				ToonFilter toonFilter = new ToonFilter(getFragmentShader(R.raw.toon_fs));
				List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();
				filterList.add(blurFilter);
				filterList.add(toonFilter);
				return new GPUImageFilterGroup(filterList);
			}
			
		});
		
		// Embossed image
		buttonMap.put("Emboss", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_emboss, "Emboss"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImageEmbossFilter();
			}
			
		});
		
		// Gray scale
		buttonMap.put("Gray Scale", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_grey_scale, "Gray Scale"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				return new GPUImageGrayscaleFilter();
			}
			
		});
		
		// Sketch
		buttonMap.put("Sketch", new FilterButton(filterButtonLayout, R.raw.lookup, R.drawable.filter_sketch, "Sketch"){

			@Override
			protected GPUImageFilter createFilter() throws Exception {
				// Edge detection runs first, then inversion, turning bright edges on dark into
				// dark lines on a light background.
				List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();
				filterList.add(new GPUImageSobelEdgeDetection());
				filterList.add(new GPUImageColorInvertFilter());
				return new GPUImageFilterGroup(filterList);
			}
			
		});
		
	}
	
	@Override
	protected void onStart() {
		// This runs after setupUi, so buttonMap is already filled.
		super.onStart();
		
		// select() clears showingBefore, so whether 'Before' was showing is read first
		boolean wasShowingBefore = showingBefore;
		
		// Select the saved filter
		if (selectedFilterName != null) {
			// The saved name must be a key that setupUi added for the current enhance type.
			buttonMap.get(selectedFilterName).select();
		} else {
			buttonMap.get("Original").select();
		}
		
		// If we were showing 'Before', then set the GPU filter to be the no-filter
		if (wasShowingBefore) {
			// select() installed the saved filter and reset the label and flag, so the plain
			// filter, the "after" label and the flag are put back here.
			setFilter(new GPUImageFilter());
			beforeButton.setText(R.string.after);
			showingBefore = true;
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen abandons a pending save. The task is cancelled without interrupting
		// it, its dialog is closed, and the field is cleared so a later stop does nothing.
		super.onStop();
		
		if (saveTask != null) {
			saveTask.cancel(false);
			saveTask.closeDialog();
			saveTask = null;
		}
	}

	@Override
	ViewGroup findSurfaceViewParent() {
		// Tells the superclass which container holds the GL surface view.
		return (ViewGroup) findViewById(R.id.filter_surface_view_container);
	}

	@Click(resName="filter_back_button")
	protected void backClicked() {
		
		finish();
	}

	@Click(resName="filter_before_button")
	protected void beforeClicked() {
		
		// The first press shows the plain image. A second press reselects the saved filter, whose
		// select() rebuilds it and resets the label and flag, subject to select()'s free-version
		// check. With no saved name nothing changes.
		if (!showingBefore) {
			setFilter(new GPUImageFilter());
			beforeButton.setText(R.string.after);
			showingBefore = true;
		} else {
			if (selectedFilterName != null) {
				buttonMap.get(selectedFilterName).select();
			}
		}
	}

	@Click(resName="filter_continue_button")
	protected void continueClicked() {
		
		// Show loading dialog
		Dialog dialog = Utility.createLoadingDialog(FilterActivity.this, R.string.filtering);
		
		// A second instance of the selected filter is created instead of using the on-screen one,
		// so the preview keeps its own resources; the lookup bitmap is recycled once saveResults
		// has rendered with it.
		try {
			// Create the selected filter
			GPUImageFilter filter = selectedButton.createFilter();
			
			// Apply the filter to get the image to save
			Bitmap toSave = saveResults(filter);
			
			// Recycle resources held by the filter
			if (filter instanceof GPUImageLookupFilter) {
				((GPUImageLookupFilter) filter).recycleBitmap();
			}
			
			// A null result from saveResults counts as failure: the dialog is closed and the error
			// is shown.
			if (toSave == null) {
				dialog.dismiss();
				Utility.createErrorDialog(FilterActivity.this, "Error enhancing image", R.string.filtering_error);
				
			} else {

				// Start the task to save updated image
				saveTask = new SaveUpdatedImageTask(this, toSave, imageUri, dialog, false) {

					// After saving, the task uses this to open the completion screen with the new
					// and the existing image Uris.
					@Override
					public Intent startNextActivity(Activity parent, Uri resultUri,
							Uri existingUri) {
						return ImageCompleteActivity.start(parent, resultUri, existingUri);
					}
					
				};
				// The loading dialog stays open and goes with the task; onStop closes it if the
				// activity stops first.
				saveTask.execute();
			}

		} catch (Exception e) {
			
			// Any failure while creating or rendering the filter ends here; the dialog is
			// dismissed first so it does not stay over the error.
			dialog.dismiss();
			Utility.createErrorDialog(FilterActivity.this, "Error enhancing image", R.string.filtering_error);
			Log.e("enhancebooth", "Error enhancing image", e);
		}
	}
	
	/**
	 * One entry in the filter strip, which inflates and owns its row view and toggles the
	 * selection marks. By default its filter is a colour lookup built from a raw image resource;
	 * anonymous subclasses override createFilter for shader filters.
	 */
	private class FilterButton {
		
		private String name;
		private int filterResource;
		private View view;
		private ImageView selectedBackground;
		private ImageView selectedRadio;
		
		/**
		 * The view is added to parent right away, so the strip order follows construction order;
		 * every button starts unselected.
		 */
		public FilterButton(LinearLayout parent, int newFilterResource, int filterIcon, String newName) {
			
			name = newName;
			filterResource = newFilterResource;
			
			// Inflated with attachToRoot false and then added explicitly, so the row gets the
			// parent's layout params and the row view itself is returned.
			view = getLayoutInflater().inflate(R.layout.filter_button, parent, false);
			parent.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select();
				}
			});
			
			ImageView icon = (ImageView) view.findViewById(R.id.filter_button_image);
			icon.setImageResource(filterIcon);
			
			TextView text = (TextView) view.findViewById(R.id.filter_button_text);
			text.setText(name);
			
			selectedBackground = (ImageView) view.findViewById(R.id.filter_button_background);
			
			selectedRadio = (ImageView) view.findViewById(R.id.filter_button_radio);
			
			unSelect();
		}
		
		/**
		 * Decodes the lookup bitmap anew on each call, so each returned filter owns its own
		 * bitmap, which select() and continueClicked recycle.
		 */
		protected GPUImageFilter createFilter() throws Exception {
			// Create the new GPU filter
			Bitmap mapBM = BitmapFactory.decodeResource(getResources(), filterResource);
			GPUImageLookupFilter newImageFilter = new GPUImageLookupFilter();
			newImageFilter.setBitmap(mapBM);
			return newImageFilter;
		}
		private void select() {
			
			// In the free version, once any button is selected, later selections show the upgrade
			// alert and change nothing, so only the first selection (made in onStart) takes
			// effect.
			if (Utility.isFreeVersion(FilterActivity.this) && selectedButton != null) {
				Utility.showFreeVersionAlert(FilterActivity.this, true);
			} else {
				
				// If old filter is selected then unselect it
				if (selectedButton != null) {
					selectedButton.unSelect();
				}
				
				// Recycle the filter resources of the previous filter
				if (imageFilter != null && imageFilter instanceof GPUImageLookupFilter) {
					((GPUImageLookupFilter) imageFilter).recycleBitmap();
				}
				
				// Recreate the filter
				try {
					// If creation fails, the error is shown and the method returns before marking
					// this button, so selectedButton and selectedFilterName keep their old values.
					GPUImageFilter newImageFilter = createFilter();
					setFilter(newImageFilter);
				} catch (Exception e) {
					Utility.createErrorDialog(FilterActivity.this, "Error enhancing image", R.string.filtering_error);
					Log.e("enhancebooth", "Error enhancing image", e);
					return;
				}
				// The new filter only appears once the surface is asked to redraw.
				requestRerender();
				
				selectedBackground.setVisibility(View.VISIBLE);
				selectedRadio.setImageResource(R.drawable.filter_radio_selected);
				selectedButton = this;
				selectedFilterName = name;
				
				// Scroll the scrollview to make this button centered
				scrollView.smoothScrollTo(view.getLeft() - scrollView.getWidth()/2 + view.getWidth()/2, 0);
				
				// Set button to be "Before"
				beforeButton.setText(R.string.before);
				// A new selection always shows the filtered image, so the toggle returns to its
				// "before" state.
				showingBefore = false;
			}
		}
		private void unSelect() {
			// Clears only the selection marks; the filter itself is replaced by the next select().
			selectedBackground.setVisibility(View.INVISIBLE);
			selectedRadio.setImageResource(R.drawable.filter_radio);
		}
		
	}

}
