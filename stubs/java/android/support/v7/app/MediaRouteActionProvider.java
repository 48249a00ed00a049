// Stand-in for the support library's media route action provider (mediarouter-v7 is not served):
// a Cast button that lists the routes the selector allows; choosing one selects it, and while one
// is selected the button offers to stop casting.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class MediaRouteActionProvider extends ActionProvider {
	private final Context context;
	private MediaRouteSelector selector;

	public MediaRouteActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		this.selector = selector;
	}

	@Override
	public View onCreateActionView() {
		// This stub gives a plain Button that opens an AlertDialog list, where the support
		// library's provider gives a MediaRouteButton with its own chooser and controller dialogs.
		Button button = new Button(context);
		button.setText("Cast");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(v.getContext());
			}
		});
		return button;
	}

	private void showDialog(Context dialogContext) {
		final MediaRouter router = MediaRouter.getInstance(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext).setTitle("Cast to");
		if (router.getSelectedRoute() != null) {
			builder.setMessage(router.getSelectedRoute().getName()).setPositiveButton("Stop casting",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
						}
					});
		} else {
			final List<MediaRouter.RouteInfo> routes = router.getRoutes(selector);
			String[] names = new String[routes.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = routes.get(i).getName();
			builder.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					routes.get(which).select();
				}
			});
		}
		builder.show();
	}
}
