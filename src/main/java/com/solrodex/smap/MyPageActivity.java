package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.ScenarioDownloadApi;
import com.solrodex.smap.common.DatabaseManager;
import com.solrodex.smap.common.LoadDataManager;
import com.solrodex.smap.constants.ScenarioConstants;
import com.solrodex.smap.item.CharaHomeItem;
import com.solrodex.smap.item.CharacterItem;
import com.solrodex.smap.item.ScenarioItem;
import com.solrodex.smap.scenario.Option;
import com.solrodex.smap.ui.BannerView;
import com.solrodex.smap.ui.ObservableScrollView;
import com.solrodex.smap.ui.UnreadImageView;
import com.solrodex.smap.utils.FileUtils;
import com.solrodex.smap.utils.GlobalPreferences;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public final class MyPageActivity extends BaseActivity {
	
	static boolean scenarioDownloading = false;
	
	ScenarioDownloadApi.OnScenarioDownloadFinishedListener scenarioDownloadListener = new ScenarioDownloadApi.OnScenarioDownloadFinishedListener() {
		
		@Override
		public void onScenarioDownloadFinished(int result, String scenarioId , String message) {
			scenarioDownloading = false;
			onScenarioDownloaded(scenarioId);
		}
	};
	
	private ProgressDialog progressDialog;
	private Bitmap mypageBmp = null;
	private void showSystemErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Information");
		builder.setMessage("A system error has occurred. It will restart the application.");
		builder.setCancelable(false);
		
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			@Override
			@SuppressLint("HandlerLeak")
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				clearSession();
				
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						restartApplication();
						super.handleMessage(msg);
					}
				};
				
				handler.sendEmptyMessage(0);
			}
		});
		
		AlertDialog alertMessage = builder.create();
		alertMessage.show();
	}
	
	private void updateMypageImage() {

		if (findViewById(getResourceId("iv_mypage")) != null) {

			ImageView imageViewMypage = (ImageView) findViewById(getResourceId("iv_mypage"));

			LoadDataManager loadDataManager = LoadDataManager.getInstance();
			GlobalPreferences mPreference = GlobalPreferences.getInstance();

			if (Option.getInstance().isStoryStarted()) {

				ScenarioItem item = loadDataManager
						.getScenarioItem(mPreference
								.getString(ScenarioConstants.KEY_SCENARIO_ID));
				if (item != null) {
					CharacterItem characterItem = loadDataManager
					.getCharacter(item.getCharacterId());

					if (characterItem != null
							&& characterItem.getCharacterId() != null) {

						if (mypageBmp != null) {
							mypageBmp.recycle();
							mypageBmp = null;
						}
						mypageBmp = FileUtils.loadBitmap(characterItem.getMypageKeyName(), getFilesDir().getAbsolutePath() + "/content/");
						imageViewMypage.setImageBitmap(null);
						imageViewMypage.setImageBitmap(mypageBmp);
						
						imageViewMypage.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												ScenarioItem item = LoadDataManager.getInstance().getScenarioItem(
														GlobalPreferences.getInstance().getString(ScenarioConstants.KEY_SCENARIO_ID));
												if (item != null) {
													List<CharaHomeItem> charaHomeList = LoadDataManager.getInstance().getCharaHomeItems(); 
													if (charaHomeList == null || charaHomeList.size() == 0) {
														Intent intent;
														intent = new Intent(
																getApplicationContext(),
																BuyStoryDetailActivity.class);
														intent.putExtra("characterId", item.getCharacterId());
														
														MyPageActivity.this
																.startActivity(intent);
													} else {
														Intent intent = new Intent(
																getApplicationContext(),
																CharaHomeActivity.class);
														
														intent.putExtra("characterId", item.getCharacterId());
														MyPageActivity.this.startActivity(intent);
													}
												}
											}
										});
					}
				}
			} else {
				imageViewMypage.setImageBitmap(null);
				imageViewMypage.setImageBitmap(FileUtils
						.loadBitmap(LoadDataManager.getInstance()
								.getMypageImageKey(), getFilesDir().getAbsolutePath() + "/content/"));
				
				imageViewMypage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this.getApplication(), BuyStoryInfoActivity.class);
						MyPageActivity.this.startActivity(intent);
					}
				});
			}

			scaleImageView(imageViewMypage, imageViewMypage.getDrawable(), SgpUtility.getDisplayWidth(this) - 10 );	
		}
	}

	private void updateStoryTitle() {
		if (findViewById(getResourceId("tv_title")) != null) {

			TextView textViewTitle = (TextView) findViewById(getResourceId("tv_title"));
			ImageView imgV_start = (ImageView) findViewById(getResourceId("iv_startBtn"));
			
			Option option = Option.getInstance();
			GlobalPreferences mPreference = GlobalPreferences.getInstance();
			
				if (option.isStoryStarted()) {
					String characterName = mPreference.getString("NOW_ADV_CHARACTER");
					String storyTitle = mPreference.getString(ScenarioConstants.KEY_STORY_TITLE);
					String chapterTitle = mPreference.getString(ScenarioConstants.KEY_CHAPTER_TITLE);
					
					textViewTitle.setVisibility(View.VISIBLE);
					if (isCharacterNameInChapter()) {
						storyTitle = storyTitle.replace(characterName + " ", "");
					}
					if ("0".equals(chapterTitle)) {
						if (isCharacterNameShown()) {
							textViewTitle.setText(String.format(resourceHelper
								.getString("text_format_mypage_story_title_no_chapter"),
								characterName, storyTitle));
						} else {
							textViewTitle.setText(String.format(resourceHelper
								.getString("text_format_mypage_story_title_no_chapter"),
								"", storyTitle));
						}
					} else {
						textViewTitle.setText(String.format(resourceHelper
								.getString("text_format_mypage_story_title"),
								characterName, storyTitle, chapterTitle));
					}

					textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
					textViewTitle.setTextColor(getColorByName("site_color"));
					
					imgV_start.setImageDrawable(resourceHelper.getDrawable("x02_01_resumestory"));
					scaleImageView(imgV_start, imgV_start.getDrawable(), SgpUtility.getDisplayWidth(activity) - 10 );
					imgV_start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (! scenarioDownloading) {
								scenarioDownloading = true;
								System.gc();
								new ScenarioDownloadApi(MyPageActivity.this, scenarioDownloadListener).download(GlobalPreferences.getInstance().getString(ScenarioConstants.KEY_SCENARIO_ID));
								}
							}
					});
					
				} else {
					
					textViewTitle.setVisibility(View.GONE);
					imgV_start.setImageDrawable(resourceHelper.getDrawable("x02_01_startyourromance"));
					scaleImageView(imgV_start, imgV_start.getDrawable(), SgpUtility.getDisplayWidth(activity) - 10 );
					imgV_start.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), BuyStoryInfoActivity.class);
							MyPageActivity.this.startActivity(intent);
						}
					});
				}
				
		}
	}
	
	private void updateAlbumUnread() {
		
	  	if (findViewById(getResourceId("uiv_albumUnread")) != null) {

	  		UnreadImageView albumUnreadView = (UnreadImageView) findViewById(getResourceId("uiv_albumUnread"));	  		
	  		albumUnreadView.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
			
			if (LoadDataManager.getInstance().isAlbumUnread()) {
				albumUnreadView.show();
			} else {
				albumUnreadView.hide();
			}
	  	}
	}
	
	private void updateUnreadIcon() {
		
	  	if (findViewById(getResourceId("uiv_unreadIcon")) != null) {

	  		UnreadImageView iconUnreadView = (UnreadImageView) findViewById(getResourceId("uiv_unreadIcon"));	  		
	  		iconUnreadView.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));
	  		
			if (LoadDataManager.getInstance().isUnreadIcon()) {
				iconUnreadView.show();
			} else {
				iconUnreadView.hide();
			}
			
	  	}
	}
	
	private void updateMailBoxUnread() {
	  	if (findViewById(getResourceId("uiv_mailBoxUnread")) != null) {

	  		UnreadImageView mailUnreadView = (UnreadImageView) findViewById(getResourceId("uiv_mailBoxUnread"));
	  		mailUnreadView.setImageDrawable(resourceHelper.getDrawable("x02_01_unread"));

			if (DatabaseManager.getInstance().hasUnreadMail(sessionInfo.getUserId())) {
				mailUnreadView.show();
			} else {
				mailUnreadView.hide();
			}
	  	}
	}
	
	public void checkLaunchState() {
		if (isFirstLaunch()) {
			trackScreen("初回起動");
			
			if (!Option.getInstance().isNameRegistered()) {
				Intent intent = new Intent(this, NameRegistrationActivity.class);
				startActivity(intent);
				
			} else if (!isPrologueLoaded()) {
				startCommonPrologue();
			} else {
				startStory();
			}
			
		} else if (!LoadDataManager.getInstance().isAllDataLoaded()) {
			trackScreen("初回以外の起動 且つ 全起動データ取得処理：" + getLaunchStatus());
			LoadDataManager.loadAllData(this);
		} else {
			showMainScreen();
		}
	}
	
	public void deployScenarioFiles() {
		showProgressDialog(resourceHelper.getString("wait_message"));
		FileUtils.deleteOldFiles(activity);
		FileUtils.startDeployment(activity, new FileUtils.OnUnpackTarListener() {
			@Override
			public void onUnpackFinished(boolean result) {
				dismissProgressDialog();
				if (result) {
					FileUtils.deleteUnpackedArchive(activity);
					FileUtils.clearTempFiles(getApplicationContext());
					FileUtils.clearCacheFiles(getApplicationContext());

					FileUtils.finishDeployment((BaseActivity) activity, SgpAppBean.getInstance(activity).getAppId());
				} else {
					SgpUtility.createAlertDialog(activity, new SgpUtility.OnDialogFinishedListener() {
						public void onDialogFinished() {
							restartApplication();
						}
					}, resourceHelper.getString("DIALOG_MSG_FILE_DEPLOYMENT_ERROR"), "Error").show();
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public void showMainScreen() {
		boolean isExit = getIntent().getBooleanExtra("exit", false);
		if(!isExit) {
			if( hasSystemError() ) {
				return;
			}
			
			boolean isPrologueLoaded = isPrologueLoaded();
			if (isFirstLaunch() || isPrologueLoaded) {
				setContentView(resourceHelper.getLayoutId("mypage_activity_layout"));
				setPageTitle("page_title_myroom", (Object[])null);
				setupMenus();
				
				LinearLayout news = (LinearLayout) findViewById(getResourceId("layout_news"));
				
				news.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this, NewsListActivity.class);
						startActivity(intent);
					}
				});
				
				ImageView ivAllNews = (ImageView) findViewById(getResourceId("iv_news"));
				ivAllNews.setImageDrawable(resourceHelper.getDrawable("x02_01_seeallnews"));
				int length = (int)(SgpUtility.getDisplayWidth(getApplicationContext()) * 111.5f / 320f);
				setRoundedCorners(ivAllNews, ivAllNews.getDrawable(), length , new Integer[]{5, 5, 5, 5}, 16);
				
				FrameLayout information = (FrameLayout) findViewById(getResourceId("fl_infomation"));
				information.setBackgroundDrawable(resourceHelper.getDrawable("x02_01_news"));

				TextView textViewNews = (TextView) findViewById(getResourceId("tv_news"));
				
				textViewNews.setText(LoadDataManager.getInstance().getNewsTitle());
				textViewNews.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
				textViewNews.setTextColor(getColorByName("mypage_news_color"));
				textViewNews.setOnTouchListener(new View.OnTouchListener() {
					@Override
					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
						Intent intent = new Intent(MyPageActivity.this, NewsDetailActivity.class);
						intent.putExtra("newsId", LoadDataManager.getInstance().getNewsId());
						startActivity(intent);
						LoadDataManager.getInstance().markNewsRead(LoadDataManager.getInstance().getNewsId());
						return false;
					}
				});			
				
				ImageView mypageImage = (ImageView) findViewById(getResourceId("iv_mypage"));
				mypageImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this.getApplication(), BuyStoryInfoActivity.class);
						MyPageActivity.this.startActivity(intent);
					}
				});

				ImageView line = (ImageView) findViewById(getResourceId("iv_line1"));
				line.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
				
				ImageView startBtn = (ImageView) findViewById(getResourceId("iv_startBtn"));
				scaleImageView(startBtn, startBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);
				
				ImageView bookmarkBtn = (ImageView) findViewById(getResourceId("iv_bookmarkBtn"));
				bookmarkBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_bookmark"));
				scaleImageView(bookmarkBtn, bookmarkBtn.getDrawable(), SgpUtility.getDisplayWidth(this)/2 - 10);
				bookmarkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this.getApplication(), LoadBookMarkActivity.class);
						MyPageActivity.this.startActivity(intent);
					}
				});
				
				ImageView albumBtn = (ImageView) findViewById(getResourceId("iv_photoBtn"));
				albumBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_photoalbum"));
				scaleImageView(albumBtn, albumBtn.getDrawable(), SgpUtility.getDisplayWidth(this)/2 - 10);
				albumBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyPageActivity.this.getApplication(), PhotoInfoActivity.class);
						MyPageActivity.this.startActivity(intent);
					}
				});
				
				ImageView mailboxBtn = (ImageView) findViewById(getResourceId("iv_mailboxBtn"));
				if ("1".equals(resourceHelper.getString("mail_type"))) {
					mailboxBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_extra"));					 
					scaleImageView(mailboxBtn, mailboxBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);
					mailboxBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyPageActivity.this.getApplication(), MailInfoActivity.class);
							MyPageActivity.this.startActivity(intent);
						}
					});
				} else {
					((RelativeLayout) findViewById(getResourceId("layout_mailbox"))).setVisibility(View.GONE);
				}
		
				ImageView applinkBtn = (ImageView) findViewById(getResourceId("iv_applinkBtn"));
				Drawable drawable = resourceHelper.getDrawable("x02_01_applink");
				if (drawable == null) {
					applinkBtn.setVisibility(View.GONE);
				} else {
					applinkBtn.setImageDrawable(drawable);					 
					scaleImageView(applinkBtn, applinkBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 10);
					applinkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String appLinkUrl = resourceHelper.getString("applink_url");
						if (StringUtils.isEmpty(appLinkUrl)) {
							appLinkUrl = resourceHelper.getString("banner_url_see_all_apps");
						}
						trackScreen("アプリLink有り : appLinkUrl = " + appLinkUrl);
						Uri uri = Uri.parse(appLinkUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				}
				
				ImageView line2 = (ImageView) findViewById(getResourceId("iv_line2"));
				line2.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
				
				ImageView likeBtn = (ImageView) findViewById(getResourceId("iv_likeBtn"));
				likeBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_like"));
				likeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onLikeClicked();						
					}
				});
				
				ImageView facebookBtn = (ImageView) findViewById(getResourceId("iv_facebookBtn"));
				facebookBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_facebook"));
				facebookBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onFacebookClicked();
					}
				});
				
				ImageView twitterBtn = (ImageView) findViewById(getResourceId("iv_twitterBtn"));
				twitterBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_twitter"));
				twitterBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onTwitterClicked();
					}
				});
				
				ImageView mailBtn = (ImageView) findViewById(getResourceId("iv_mailBtn"));
				mailBtn.setImageDrawable(resourceHelper.getDrawable("x02_01_mail"));
				mailBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onMailClicked();
					}
				});				

				if (hasBanner()) {
					ObservableScrollView scrollView = (ObservableScrollView) findViewById(getResourceId("osv_scrollView"));
					scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
						@Override
						public void onScrollChanged() {
							((BannerView) findViewById(getResourceId("bv_Banner"))).stop();
						}
					});
					
					BannerView banner = (BannerView) findViewById(getResourceId("bv_Banner"));
					
					Drawable bannerBarDrawable = resourceHelper.getDrawable("x02_01_banner");
					Drawable seeAllAppDrawable = resourceHelper.getDrawable("x02_01_seeall_apps");
					
					// 0: production, 1: staging, 2: development
					String bannerUrl = "";
					switch (resourceHelper.getServerType()) {
					case 0: bannerUrl = resourceHelper.getString("banner_url_pro"); break;
					case 1: bannerUrl = resourceHelper.getString("banner_url_stg"); break;
					case 2: bannerUrl = resourceHelper.getString("banner_url_dev"); break;
					default: break;
					}
		 
					banner.setup(bannerBarDrawable, seeAllAppDrawable, bannerUrl, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(resourceHelper.getString("banner_url_see_all_apps"));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							MyPageActivity.this.startActivity(intent);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SgpUtility.showMessageDialog(activity, resourceHelper.getString("dialog_msg_need_internet_access"));
						}
					});
					banner.start();
					
					ImageView line3 = (ImageView) findViewById(getResourceId("iv_line3"));
					line3.setImageDrawable(resourceHelper.getDrawable("x02_01_line"));
				} else {
					findViewById(getResourceId("layout_banner")).setVisibility(View.GONE);
				}
				if (!isFirstLaunch()) {
					updateMypageImage();
					updateStoryTitle();
					updateAlbumUnread();
					updateUnreadIcon();
					updateMailBoxUnread();
				}
				
			} else {
				trackScreen("共通プロローグスタート");
				startCommonPrologue();
			}
		}
	}
	
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog =null;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				exitApp();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	public void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(activity);	
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GlobalPreferences.init(activity).attach(activity);
		
		String userName = sessionInfo.getUserName();
		if (!(userName == null || userName.equals(""))) {
			Option.getInstance().setUserName(userName);
		}
		
		if( hasSystemError() ) {
			return;
		}
		
		if (isInitialized()) {
			checkLaunchState();
		} else {
			deployScenarioFiles();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mypageBmp != null) {
			mypageBmp.recycle();
			mypageBmp = null;
		}
		dismissProgressDialog();
		BannerView banner = (BannerView) findViewById(getResourceId("bv_Banner"));
		if (banner != null) {
			banner.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onResume() {
		super.onResume();

		boolean isExit = getIntent().getBooleanExtra("exit", false);
		if( isExit) {
			getIntent().putExtra("exit", false);
			
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					GlobalPreferences.getInstance().setRestartRequired(false);
					
					restartApplication();
					super.handleMessage(msg);
				}
			}.sendMessage(new Message());
		}
		
		if( hasSystemError() ) {
			showSystemErrorDialog();
		}
		
		if (!isFirstLaunch()) {
			if (LoadDataManager.getInstance().isAllDataLoaded()) {
				showMainScreen();
			}
					
			updateMypageImage();
			updateStoryTitle();
			updateAlbumUnread();
			updateUnreadIcon();
			updateMailBoxUnread();
			
			BannerView bnrView = (BannerView)findViewById(getResourceId("bv_Banner")); 
			if(bnrView != null) {
				bnrView.start();
			}
		}
		
	}
}
