/*
 * Runs an invite-reward screen. It shows the cached user's cash balance and egg count, shares an
 * invite code, spends draw chances when the egg is tapped, and exchanges balance for phone credit
 * in steps of 10. findViews builds three dialogs, and setListener attaches this activity to their
 * inner buttons, so findViews must run before setListener. The displayed user comes from the
 * "USER" entry in Sp; getUserData refreshes that entry from the server and then redraws through
 * updateUserInfo. A tap on the egg plays two chained hammer animations. When they finish, a
 * delayed handler message picks a random prize item, shows its text and posts the pick to the
 * server.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustom;

import com.belvenor.beans.Prize;
import com.belvenor.beans.PrizeItem;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.HttpTaskExecuter.HttpTaskEnd;
import com.belvenor.network.URLs;
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 邀请有礼界面
 * 
 */
public class InvitationActivity extends BaseActivity implements
		OperateInterface {

	private View backView;
	private ImageButton btn_back;
	private TextView text_back, textFor;
	private ImageView huodongWhat;
	private TextView yuE;
	private TextView rmbInput;
	private TextView birdEggCount;
	private TextView rmbCount;
	private TextView exchangeTextView;
	private Button subButton, addButton;
	private Button btn_invitation;
	private Button exchangeOk;
	/**
	 * Balance left after the amount currently picked in the exchange dialog. Each unit of muInt
	 * takes 10 from it.
	 */
	private float currentRmb;
	/**
	 * Number of 10-unit exchange steps chosen in the dialog. The sub button never lets it fall
	 * below 1.
	 */
	private int muInt = 1;
	private User user;
	/**
	 * Request parameter map shared by both POST requests. mobile_charge clears it before filling
	 * it, while the prize post only adds its own key.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private int birdCoin;
	private ImageView birdEgg_n;
	private ImageView hammerImageView;
	/**
	 * Latest draw state from the server. It stays null until getPrizeOper answers, which onClick
	 * treats as "still loading".
	 */
	private Prize prize;
	private View rulueView;// 活动说明界面
	private Button btn_ok;
	private TextView prizeTime;

	private MyDialog chongZhiDialog;
	private View chongZhiView;

	private MyDialog ruleDialog;

	private MyDialog prizeDialog;
	private View prizeView;
	private Button btn_accepte_prize;
	private TextView prizeDetailTextView;

	@Override
	public int getContentView() {

		return R.layout.activity_invitation;
	}

	@Override
	public void findViews() {
		backView = findViewById(R.id.back);
		btn_back = (ImageButton) backView.findViewById(R.id.back_btn_back);
		text_back = (TextView) backView.findViewById(R.id.back_text_back);
		textFor = (TextView) backView.findViewById(R.id.textfor);
		exchangeTextView = (TextView) findViewById(R.id.textView);
		rmbCount = (TextView) findViewById(R.id.rmbcount);
		birdEggCount = (TextView) findViewById(R.id.birdeggcount);
		huodongWhat = (ImageView) findViewById(R.id.huodongwhat);
		btn_invitation = (Button) findViewById(R.id.button);
		birdEgg_n = (ImageView) findViewById(R.id.birdegg_n);
		hammerImageView = (ImageView) findViewById(R.id.hammer);
		prizeTime = (TextView) findViewById(R.id.prizetime);
		// The dialogs are inflated here so their buttons (btn_ok, subButton, addButton,
		// exchangeOk, btn_accepte_prize) exist when setListener runs.
		initRulesDialog();
		initChongZhiDialog();
		initPrizeDialog();
	}

	@Override
	public void setValues() {
		textFor.setText("邀请有礼");
		updateUserInfo();
	}

	@Override
	public void setListener() {
		huodongWhat.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		exchangeTextView.setOnClickListener(this);
		btn_invitation.setOnClickListener(this);
		birdEgg_n.setOnClickListener(this);
		subButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		exchangeOk.setOnClickListener(this);
		btn_accepte_prize.setOnClickListener(this);
	}

	@Override
	public void getData() {
		getPrizeOper();
	}

	// 更新用户信息
	public void updateUserInfo() {
		// With no cached user, the fields keep their old values and the labels stay unchanged.
		user = (User) Sp.getInstance().getSerializable("USER");
		if (user != null) {
			currentRmb = user.getMoney();
			birdCoin = user.getCoin();
			rmbCount.setText(user.getMoney() + "元");
			birdEggCount.setText(user.getCoin() + "鸟蛋");
		}
	}

	// 获取用户信息
	private void getUserData() {
		// Loads the current user, saves it to Sp under "USER", then redraws, so the cache and the
		// labels change together. A failed parse only prints the stack trace.
		final HttpTaskExecuter userExecuter = new HttpTaskExecuter(this, "", -1);
		userExecuter.setUrl(URLs.getCurrent());
		userExecuter.setHttpMethod(HttpMethod.GET);
		userExecuter.setHeader(HeadMapUtils.getHeadMap());
		userExecuter.doConnectOper(new HttpTaskEnd() {
			@Override
			public void getEndStatus(String string, boolean flag) {
				try {
					Status status = userExecuter.getStatus(string);
					user = status.getData().getUser();
					Sp.getInstance().save("USER", user);
					updateUserInfo();
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {

			}
		});

	}

	// 获取抽奖信息
	public void getPrizeOper() {
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this,
				"", -1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		// Loads the draw state and shows the remaining chances. On an ExceptionUtil it shows the
		// message as a toast, unless the message is empty.
		httpTaskExecuter.setUrl(URLs.getPrize("current"));
		httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean flag) {
				try {
					Log.i("invitate", string);
					Status status = httpTaskExecuter.getStatus(string);
					prize = status.getData().getPrize();
					prizeTime.setText(prize.getPrize_time() + " 次砸蛋机会");
				} catch (ExceptionUtil exceptionUtil) {

					if (!exceptionUtil.getMessage().equals("")) {
						ToastUtil.makeToast(exceptionUtil.getMessage());
					}
					exceptionUtil.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		});
	}

	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on that thread and may touch views. prizeStart sends only message 1.
	 */
	@SuppressLint("HandlerLeak")
	// 和抽奖相关
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 砸蛋动画结束后的一系列动作
				birdEgg_n.setImageResource(R.drawable.birdegg_n);
				// 开始抽奖
				int everyPrize = prize.getPrize_time();

				Random random = new Random();// 定义随机类
				// 随机选取一个奖项
				int random_value = random.nextInt(prize.getPrize_items()
						.size());
				PrizeItem prizeItem = prize.getPrize_items()
						.get(random_value);
				// The item name picks the message: "mobile_charge", "coin" and "voucher" include
				// the item's content as an amount. Any other name gets the "try again" text.
				if (prizeItem.getName().equals("mobile_charge")) {
					prizeDetailTextView.setText("恭喜您获得话费"
							+ prizeItem.getContent() + "元");
				} else if (prizeItem.getName().equals("coin")) {
					prizeDetailTextView.setText("恭喜您获得"
							+ prizeItem.getContent() + "个鸟蛋");
				} else if (prizeItem.getName().equals("voucher")) {
					prizeDetailTextView.setText("恭喜您获得夏令营代金券"
							+ prizeItem.getContent() + "元(每人每次报名限用一张)");
				} else {
					prizeDetailTextView.setText("遗憾，再试一次吧～");
				}
				final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(
						InvitationActivity.this, "", -1);
				httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
				httpTaskExecuter.setHttpMethod(HttpMethod.POST);
				// Sends the picked item's id. The result dialog opens only after the server
				// accepts the pick, and prize is replaced with the state the server returns.
				map.put("prize_item_id", prizeItem.getId());
				httpTaskExecuter.setNameValuePairs(map);
				httpTaskExecuter.setUrl(URLs.postPrize("current"));
				httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

					@Override
					public void getEndStatus(String string, boolean flag) {
						try {
							Status status = httpTaskExecuter
									.getStatus(string);
							ToastUtil.makeToast("奖品已经领取");
							prize = status.getData().getPrize();
							prizeTime.setText(prize.getPrize_time()
									+ " 次砸蛋机会");
							// When no chances remain, the egg view is disabled so it no longer
							// gets clicks.
							if (prize.getPrize_time() == 0) {
								birdEgg_n.setEnabled(false);
							}
							// Reloads the user, since a prize can change the balance or the egg
							// count.
							getUserData();
							prizeDialog.show();
						} catch (ExceptionUtil exceptionUtil) {

							if (!exceptionUtil.getMessage().equals("")) {
								ToastUtil.makeToast(exceptionUtil
										.getMessage());
							}

						}
					}

					@Override
					public void exception() {

					}
				});


				// These logs run right after the request is queued, before its reply, so they show
				// the prize state from before this draw.
				Log.i("random", "==prize==" + prize.getPrize_time());
				Log.i("random",
						"===" + random_value);

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			ruleDialog.dismiss();
			break;
		// 兑换手机费用
		case R.id.textView:
			// An exchange needs an authenticated mobile number. Without one, BindMobileActivity
			// opens with a "type" extra of "mobile".
			if (user != null && user.isHas_auth_mobile()) {
				// The dialog opens preset to one unit. For example, a balance of 35 shows 25 as
				// remaining, currentRmb becomes 25 and the input reads "10元＊1".
				yuE.setText("当前余额 " + (user.getMoney() - 10) + " 元");
				muInt = 1;
				// With a balance under 10 the dialog still opens; the toast only warns.
				if ((user.getMoney() - 10) < 0) {
					ToastUtil.makeToast("您的余额不足兑换哦～");
				}
				currentRmb = user.getMoney();
				currentRmb -= 10;
				rmbInput.setText(10 + "元＊" + 1);

				chongZhiDialog.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "mobile");
				intent.setClass(InvitationActivity.this,
						BindMobileActivity.class);
				startActivity(intent);
			}
			break;
		// 查看活动说明
		case R.id.huodongwhat:
			ruleDialog.show();
			break;
		// 点击砸蛋
		case R.id.birdegg_n:
			// Three cases: chances left starts the animation, zero chances shows a toast, and a
			// null prize means the draw state has not arrived.
			if (prize != null && prize.getPrize_time() > 0) {
				prizeStart();
			} else if (prize != null && prize.getPrize_time() == 0) {
				ToastUtil.makeToast("您目前没有砸蛋机会，快去邀请小伙伴吧～");
			} else {
				Toast.makeText(InvitationActivity.this, "正在获取您的抽奖信息", Toast.LENGTH_SHORT).show();
			}
			System.out.print("监听到了～～～");
			break;
		// 分享邀请码
		case R.id.button:
			showShare();
			break;
		// 兑换手机费用
		case R.id.button3:
			mobile_charge();
			break;
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		case R.id.sub:
			// Decrements, then clamps back to 1 without a refund, or refunds 10. For example,
			// muInt 3 with currentRmb 5 becomes muInt 2 with currentRmb 15.
			muInt--;
			if (muInt < 1) {
				muInt = 1;
			} else {
				currentRmb += 10;
				yuE.setText("当前余额 " + currentRmb + " 元");
				rmbInput.setText(10 + "元＊" + muInt);
			}
			break;
		case R.id.btn_add:
			// Adds a unit only if another 10 fits. currentRmb 15 becomes 5 with muInt one higher;
			// at 5 the check fails and a toast shows.
			float remainingRmb = currentRmb - 10;
			if (remainingRmb >= 0) {
				muInt++;
				currentRmb -= 10;
				yuE.setText("当前余额 " + currentRmb + " 元");
				rmbInput.setText(10 + "元＊" + muInt);
			} else {
				ToastUtil.makeToast("余额不足兑换");
			}
			break;
		case R.id.btn_accept:
			prizeDialog.dismiss();
			break;
		default:
			break;
		}

	}


	// 分享
	public void showShare() {
		// Builds a OnekeyShare share. The text carries the invite code when a user is loaded,
		// otherwise a generic line is used.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("什么都不会，还不找学霸～");
		// text是分享文本，所有平台都需要这个字段
		if (user != null) {
			oks.setText("拿上邀请码，带你一起飞，我的邀请码是" + user.getInvite_code());
		} else {
			oks.setText("闻题鸟带你装逼带你飞");
		}

		// The per-user share link is used as both the title link and the url, falling back to
		// URLs.BELVENOR when no user is loaded.
		String shareUrl = user != null ? URLs.getShareApp(user.getId()) : URLs.BELVENOR;
		oks.setTitleUrl(shareUrl);
		Log.i("share", shareUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);
		
		oks.setImageUrl("http://img.sampleapp.example/imgs/default_avatar.png");

		oks.setShareContentCustomizeCallback(new ShareContentCustom(
				"什么都不会，还不找学霸。"
						+ (user != null ? "拿上邀请码，带你一起飞，我的邀请码是" + user.getInvite_code() : "闻题鸟带你装逼带你飞")
						+ "http://a.app.qq.com/o/simple.jsp?pkgname=com.belvenor.belvenor"));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// site是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(this);
	}

	// 兑换打电话的费用
	public void mobile_charge() {
		// currentRmb is negative only when the dialog was opened with a balance under 10, because
		// the add button keeps it at 0 or above.
		if (currentRmb < 0) {
			ToastUtil.makeToast("您的余额不足兑换哦～");

		} else {
			final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this, "",
					-1);
			map.clear();
			// The requested value is the unit count times 10. For example, muInt 3 sends 30.
			map.put("value", muInt * 10);
			httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
			httpTaskExecuter.setUrl(URLs.getMobileCharge());
			httpTaskExecuter.setHttpMethod(HttpMethod.POST);
			httpTaskExecuter.setNameValuePairs(map);
			httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

				@Override
				public void getEndStatus(String string, boolean flag) {
					try {
						httpTaskExecuter.getStatus(string);
						// On success the user is reloaded, so the labels show the new balance
						// before the dialog closes.
						getUserData();
						chongZhiDialog.dismiss();
						ToastUtil.makeToast("闻闻会在一个工作日内为您充值哦～");
					} catch (ExceptionUtil exceptionUtil) {

						if (!exceptionUtil.getMessage().equals("")) {
							ToastUtil.makeToast(exceptionUtil.getMessage());
						}
						exceptionUtil.printStackTrace();
					}
				}

				@Override
				public void exception() {
				}
			});
		}
	}

	// 初始化活动说明
	public void initRulesDialog() {
		// Each dialog wraps a layout inflated without a parent. Its buttons are looked up here for
		// setListener.
		rulueView = LayoutInflater.from(this).inflate(R.layout.rulesview, null);
		btn_ok = (Button) rulueView.findViewById(R.id.btn_ok);
		ruleDialog = new MyDialog(this, R.style.MyDialog, rulueView);
	}

	// 初始化充值界面
	public void initChongZhiDialog() {
		chongZhiView = LayoutInflater.from(this).inflate(R.layout.exchangeview,
				null);
		yuE = (TextView) chongZhiView.findViewById(R.id.yue);
		rmbInput = (TextView) chongZhiView.findViewById(R.id.rmbinput);
		subButton = (Button) chongZhiView.findViewById(R.id.sub);
		addButton = (Button) chongZhiView.findViewById(R.id.btn_add);
		exchangeOk = (Button) chongZhiView.findViewById(R.id.button3);
		chongZhiDialog = new MyDialog(this, R.style.MyDialog, chongZhiView);
	}

	// 初始化抽奖界面
	public void initPrizeDialog() {
		prizeView = LayoutInflater.from(this).inflate(R.layout.prizeview, null);
		btn_accepte_prize = (Button) prizeView.findViewById(R.id.btn_accept);
		prizeDetailTextView = (TextView) prizeView
				.findViewById(R.id.prizedetail);
		prizeDialog = new MyDialog(this, R.style.MyDialog, prizeView);
	}

	// 小锤开始砸蛋
	@TargetApi(11)
	public void prizeStart() {
		// Starts from the hammer's current translation. The first leg moves 60 left and 80 down in
		// 100 ms; the second moves 10 right and 20 up in 50 ms. fillAfter keeps each end position.
		float curX = hammerImageView.getTranslationX();
		float curY = hammerImageView.getTranslationY();
		final float toX = curX - 60;
		final float toY = curY + 80;
		// 1.完成砸蛋过程的锤子的动画
		TranslateAnimation animation = new TranslateAnimation(curX, toX, curY,
				toY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		hammerImageView.startAnimation(animation);
		// 2.动画执行完之后的后续过程，主要包含复位的过程
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 完成砸蛋过程中birdegg_n到birdegg_p图片的变换
				birdEgg_n.setImageResource(R.drawable.birdegg_p);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				float toX2 = toX + 10;
				float toY2 = toY - 20;
				TranslateAnimation animation2 = new TranslateAnimation(toX,
						toX2, toY, toY2);
				animation2.setDuration(50);
				animation2.setFillAfter(true);
				animation2.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// 锤子复位后延迟100ms开始抽奖
						handler.sendEmptyMessageDelayed(1, 100);
					}
				});

				hammerImageView.startAnimation(animation2);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onDestroy, so broadcasts reach this activity only
		// between those two calls.
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
	}

	@Override
	public void operate(Type type, String subject, String grade) {
		switch (type) {
		case user:
			getUserData();
			break;

		default:
			break;
		}
	}
}
