/*
 * Sets up a scan screen that uses the fragment from its layout to decode QR and bar codes from the
 * camera, and QR codes from album images. The controller is built around the fragment. A camera
 * decode flow and an album decode flow, each with its own result processor, are then attached to
 * it, and only after that is the controller handed to the fragment.
 */
package com.alibaba.adi.collie.ui.huoyan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.alibaba.adi.collie.R;
import com.etao.kakalib.CaptureCodeFragment;
import com.etao.kakalib.KakaLibScanController;
import com.etao.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.etao.kakalib.business.decodeflow.KakaLibDecodeFlowBuilder;
import com.etao.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;
import com.etao.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.etao.kakalib.business.resultprocesser.KakaLibDecodeResultAccessMtopProcesser;
import com.etao.kakalib.business.resultprocesser.KakaLibDecodeResultProcesserBuilder;
import com.etao.kakalib.util.KaKaLibConfig;

public class BaseModeDemoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any scan object is built, so the flag is already false when they are created.
		KaKaLibConfig.needUserTrack = false;
		// The layout must contain the fragmentScan fragment, which is looked up right after.
		setContentView(R.layout.kaaklib_demo_activity_main);

		//第一步  获取CaptureFragment
		CaptureCodeFragment captureCodeFragment = (CaptureCodeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentScan);
		//第二步 创建控制类
		KakaLibScanController kakaLibScanController = new KakaLibScanController(captureCodeFragment, this);
		//第三步 创建处理类
		CustomDecodeResultRawProcesser rawProcesser = new CustomDecodeResultRawProcesser(kakaLibScanController, this);


		//第四步 建立线程流
		KakaLibAbsDecodeFlow decodeFlow = KakaLibDecodeFlowBuilder.buildDecodeQRAndBarCodeFlow(kakaLibScanController, rawProcesser);
		//第五步 绑定线程流 至控制类里面
		kakaLibScanController.registerDecodeResultProcesser(decodeFlow);
		//第六步 设置继续扫描时候的线程流
		kakaLibScanController.setCurrentPreviewDecodeFlow(decodeFlow);

		//相册解码
		KakaLibQRCodeFromAlbumDecodeFlow mAlbumDecodeFlow;
		// Album decoding uses a processor from the builder, not the custom one, so changes to
		// CustomDecodeResultRawProcesser affect camera results only.
		KakaLibAbsDecodeResultProcesser mAlbumProcesser = KakaLibDecodeResultProcesserBuilder.builderQrFromAlbumRawProcesser(kakaLibScanController, this);

		mAlbumDecodeFlow = KakaLibDecodeFlowBuilder.buildQRCodeFromAlbumDecodeFlow(kakaLibScanController, mAlbumProcesser);
		// The album flow is stored apart from the preview flow set above, so the controller holds
		// one flow of each kind.
		kakaLibScanController.setmAlbumDecodeFlow(mAlbumDecodeFlow); //设置从相册解码的 线程流


		//set Controller
		captureCodeFragment.setScanController(kakaLibScanController);

		Log.i("TAG", "setEnd() == null"+(captureCodeFragment  == null) );
	}


	/**
	 * Adds nothing to its base class; as a non-static inner class, each instance also holds a
	 * reference to the enclosing activity, besides the activity passed to the constructor.
	 */
	public class CustomDecodeResultRawProcesser extends KakaLibDecodeResultAccessMtopProcesser{

		/**
		 * 带参构造
		 *
		 * @param scanController controller
		 */
		public CustomDecodeResultRawProcesser(KakaLibScanController scanController, FragmentActivity activity) {
			super(scanController, activity);
		}

	}

}
