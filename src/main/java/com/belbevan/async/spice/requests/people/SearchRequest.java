/*
 * Searches users by a term and delivers the result both as the return value and as an EventBus
 * post. `SearchResult.succeeded` is true only when a list was built. That happens when the network
 * is available and the term is non-empty. Otherwise a result with a null list is sent, so
 * subscribers are always told the search ended.
 */
package com.belbevan.async.spice.requests.people;

import android.text.TextUtils;

import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.greendao.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SearchRequest extends BaseLoggedInRetrofitRequest<SearchRequest.SearchResult> {

  final String mSearchTerm;

  public static class SearchResult {

    public boolean succeeded;
    public ArrayList<User> accountList;

    public SearchResult(ArrayList<User> accountList) {
      // Derived from the list alone: an empty but non-null list still counts as success.
      succeeded = accountList != null;
      this.accountList = accountList;
    }
  }

  public static class SearchStart { }

  public SearchRequest(final String term) {
    super(SearchResult.class);
    mSearchTerm = term;
  }

  @Override
  protected SearchResult runInBackground() throws Exception {

    SearchResult searchResult;

    if (isNetworkAvailable() && !TextUtils.isEmpty(mSearchTerm)) {
      // The service result is copied into an ArrayList because the result field is declared with
      // that type.
      searchResult = new SearchResult(new ArrayList<>(getService().search(mSearchTerm)));
    } else {
      searchResult = new SearchResult(null);
    }

    // Posted before returning, so subscribers get the outcome as well as whoever runs the request.
    EventBus.getDefault().post(searchResult);
    return searchResult;

  }
}
