/*
 * Receives location fixes from the Baidu client for AirPurifierService. Each fix is logged as a
 * multi-line summary whose extra fields depend on its loc type. Its coordinates are stored in the
 * service's static latitude and longitude. A LocateCityTask is then queued with them, and the
 * client is stopped, so one fix is handled per request.
 */
package com.velberia.airpurifier.service;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cm.base.log.CmLogger;
import com.velberia.airpurifier.task.LocateCityTask;
import com.xxx.framework.service.BaseService;

final class BaiduLocationListener implements BDLocationListener {
    final AirPurifierService service;

    BaiduLocationListener(AirPurifierService service) {
        this.service = service;
    }

    @Override
    public final void onReceiveLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        // GPS fixes add speed, satellites, altitude, direction and address; network fixes add
        // address and operators; offline and the three failure types add only a description; any
        // other type adds nothing.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            //运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }

        CmLogger.warn("BaiduLocationApiDem", sb.toString());
        // These steps run for every fix, whatever its loc type.
        AirPurifierService.latitude = location.getLatitude();
        AirPurifierService.longitude = location.getLongitude();
        BaseService.runTask(new LocateCityTask(this.service, location.getLatitude(), location.getLongitude()));
        // Because the client stops here, each new fix needs start() and requestLocation() again,
        // which LocationPollTask and CityCodeRetryTask both do.
        this.service.stopLocation();
    }
}
