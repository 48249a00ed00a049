// Stand-in for the support library's media route selector (mediarouter-v7 is not served): the
// control categories a route must offer.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	private final List<String> categories;

	private MediaRouteSelector(List<String> categories) {
		this.categories = categories;
	}

	List<String> getControlCategories() {
		return categories;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(categories);
		}
	}
}
