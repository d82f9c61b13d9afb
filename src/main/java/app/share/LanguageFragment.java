/*
 * Shows the user's selected content languages in a list framed by a header, a footer that opens a
 * language picker, and a footer holding an explicit-content filter switch. On creation it loads
 * all languages from the server, keeps the ones marked selected and shows them. The picker
 * receives the full list as JSON, and the list it returns replaces the shown data. The filter
 * switch reflects the account's preferLevel and, for eligible accounts, sends changes to the
 * server and reverts them on error.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blizchat.R;
import com.meldalia.imt.base.CommonActivity;
import com.meldalia.imt.widget.SlipButton;
import com.meldalia.uikit.fragment.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends BaseFragment {
	private List<Language> selectedLanguages = new ArrayList<>();
	private List<Language> allLanguages = new ArrayList<>();
	/**
	 * openLanguagePicker starts the picker with this code, and onActivityResult accepts only
	 * results that carry it.
	 */
	private static int requestCode = 1;
	private RecyclerView recyclerView;
	private LanguageAdapter adapter;
	private LoadingDialog loadingDialog;
	private SlipButton filterSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_language_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		initTitleBar(v);

		initViews(v);
		loadLanguages();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// key_items holds a JSON list; a null parse result leaves the shown list
				// unchanged.
				String key_items = data.getStringExtra("key_items");

				List<Language> languages = (List<Language>) AppContext.fromJson(key_items);

				if (languages == null) {
					return;
				}

				adapter.setData(languages);
			}
		}
	}

	private void initTitleBar(View v) {
		BaseTitleBar titleBar = v.findViewById(R.id.title_bar);
		BaseTitleBar.TitleBarConfig config = new BaseTitleBar.TitleBarConfig.TitleBarConfigBuilder()
				.showBack(true)
				.backClickListener(this::onBackClicked)
				.title(getResources().getString(R.string.settings_content_language))
				.build();
		titleBar.setConfig(config);
	}

	private void onBackClicked(View view) {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	private void initViews(View v) {
		recyclerView = v.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new LanguageAdapter();
		adapter.addHeaderView(createHeader());
		adapter.addFooterView(createFooter());
		adapter.addFooterView(createFilterFooter());
		recyclerView.setAdapter(adapter);
	}

	private View createFilterFooter() {
		View footer = View.inflate(getContext(), R.layout.content_language_footer, null);
		filterSwitch = footer.findViewById(R.id.filter_contents_btn);
		updateFilterSwitch();
		filterSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View slipButton, boolean checkState) {
				setExplicitFilter(checkState);
			}
		});
		return footer;
	}

	private void updateFilterSwitch() {
		UserProfile account = AccountManager.getInstance().getAccount();

		if (account == null) {
			return;
		}

		// Checked means filtering is on: a preferLevel of 18 or below shows it checked, and 19
		// shows it off. With no account, the switch stays as the layout sets it.
		filterSwitch.setChecked(account.preferLevel <= 18);
	}

	private View createHeader() {
		return View.inflate(getContext(), R.layout.content_language_header_layout, null);
	}

	private View createFooter() {
		View footView = View.inflate(getContext(), R.layout.content_language_foot_view, null);
		footView.setOnClickListener(this::openLanguagePicker);
		return footView;
	}

	private void openLanguagePicker(View v) {
		// open selector
		Bundle data = new Bundle();
		// Passes every loaded language, not only the selected ones, as JSON under key_content.
		data.putString("key_content", AppContext.toJson(allLanguages));

		LanguageSelectFragment selectFragment = new LanguageSelectFragment();
		selectFragment.setArguments(data);
		CommonActivity.startForResult(getActivity(), selectFragment, requestCode);
	}

	private void setExplicitFilter(final boolean check) {
		UserProfile account = AccountManager.getInstance().getAccount();

		if (account == null) {
			return;
		}

		// Only accounts with preferLevel of at least 18 and a birthday other than -1 may change
		// the filter; for any other account the switch is forced back on and a toast is shown.
		if (account.preferLevel >= 18 && account.birthday != -1) {
			showLoading();
			ApiFacade.updateExplicitFilter(check, new Callback<Integer>() {
				@Override
				public void onResult(Integer result) {
					TaskRunner.exec(new TaskRunner.TaskCallback() {
						@Override
						public void callback(Exception err) {
							ToastUtils.show(R.string.update_filter_explicit_contents_success, Toast.LENGTH_LONG);
							hideLoading();
							// The server's reply decides the final state: a value below 99 shows
							// filtering on.
							filterSwitch.setChecked(result < 99);
						}
					});
				}

				@Override
				public void onError(int code, int reason) {
					TaskRunner.exec(new TaskRunner.TaskCallback() {
						@Override
						public void callback(Exception err) {
							hideLoading();
							// On error the switch goes back to the state it had before the user's
							// toggle.
							filterSwitch.setChecked(!check);
						}
					});
				}
			});
		} else {
			filterSwitch.setChecked(true);
			ToastUtils.show(R.string.update_filter_explicit_contents_forbid , Toast.LENGTH_LONG);
		}
	}

	/**
	 * The selected entries are picked out of allLanguages after the results are appended, and the
	 * adapter receives a copy. A null result adds nothing, so the adapter then gets whatever
	 * selection is already held.
	 */
	private void loadLanguages() {
		showLoading();
		ApiFacade.loadContentLanguages(LanguageUtils.getLanguage(), new Callback<List<Language>>() {
			@Override
			public void onResult(List<Language> result) {
				if (result != null) {
					allLanguages.addAll(result);
				}
				for (Language l : allLanguages) {
					if (l.isSelected()) {
						selectedLanguages.add(l);
					}
				}

				TaskRunner.runOnUi(new TaskRunner.TaskCallback() {
					@Override
					public void callback(Exception err) {
						hideLoading();
						adapter.setData(new ArrayList<>(selectedLanguages));
					}
				});
			}

			@Override
			public void onError(int code, int reason) {
				TaskRunner.exec(new TaskRunner.TaskCallback() {
					@Override
					public void callback(Exception err) {
						hideLoading();
						ToastUtils.show("Load Failed", 3000);
					}
				});
			}
		});
	}

	private void showLoading() {
		loadingDialog = new LoadingDialog();
		Bundle data = new Bundle();
		data.putString("message", getString(R.string.login_please_wait_tips));
		loadingDialog.setArguments(data);
		loadingDialog.show(getChildFragmentManager(), "content_language");
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
