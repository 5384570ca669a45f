/*
 * Shows a fixed list of countries and their dialing codes, and hands the one the user taps back to
 * the activity that started this screen. onCreate fills the shared data list through initData,
 * then attaches an adapter that reads rows from that same list by position. The item click handler
 * reads that position back and builds a result Intent with the Chinese name under "countryName"
 * and the code with a "+" prefix under "countryCode", then finishes. The title bar back button
 * finishes without setting a result. English names that start with "#" have that marker removed
 * only when the row is drawn.
 */
package com.dorvolio.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolio.R;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.model.PhoneHomeOwnership;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the activity itself can handle the title bar back button; the
 * list rows use a separate anonymous item listener.
 */
public class RegiestCountrySelectedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView left_btn;
    private TextView title;
    private ListView listView;
    private CountrySelectListAdapter adapter;
    /**
     * Single source of rows for both the adapter and the click handler, so a list index, a
     * ListView position and a click position all point at the same entry. It is filled once per
     * activity instance in onCreate and never changed afterwards.
     */
    private ArrayList<PhoneHomeOwnership> data = new ArrayList<PhoneHomeOwnership>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain title_bar_left_btn, title_bar_text and list_view, otherwise the
        // findViewById calls below return null and the following method calls throw a
        // NullPointerException.
        setContentView(R.layout.layout_country_code_selected_activity);

        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        title = (TextView) findViewById(R.id.title_bar_text);
        // The title is a literal string set in code rather than a string resource.
        title.setText("选择国家和地区");

        left_btn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        // initData has to run before setAdapter so the first getCount call already sees the full
        // list.
        initData();
        adapter = new CountrySelectListAdapter();
        // The divider height is given in pixels, so rows are separated by a 1px line at every
        // screen density.
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent();
                // The result carries the Chinese name, not the English one; for example, tapping
                // the first row returns countryName "中国".
                intent.putExtra("countryName", data.get(pos).getmCountryNameCN());
                // The "+" is added here just as getView adds it for display, so the caller gets
                // strings such as "+86" or "+852", not bare digits.
                intent.putExtra("countryCode", "+"+data.get(pos).getmCountryCode());
                // With RESULT_OK and the extras set, the caller can read both values in
                // onActivityResult; finish then closes this screen right away.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The switch handles only the title bar left button; any other view given this listener
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                // Finishing without setResult leaves the default canceled result, so the caller
                // receives no country extras on this path.
                finish();
                break;
        }
    }

    /**
     * The adapter is a non-static inner class so it can read the activity's data field and call
     * getLayoutInflater without being passed either one.
     */
    class CountrySelectListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the list size, so after initData the ListView shows one row
            // per entry added there.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position, which matches the rows only because data never
            // changes after it is loaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // This is the usual recycling pattern: a row is inflated and its three TextViews
            // looked up only when the ListView has no old view to reuse, and the holder is stored
            // in the view's tag for later reuse.
            if (convertView == null) {
                // Passing parent with attachToRoot false applies the parent's layout params to the
                // row without adding it, since the ListView adds the row itself.
                convertView = getLayoutInflater().inflate(R.layout.view_phone_country_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view's tag is always the ViewHolder set above, because only this
                // adapter fills these rows, so the cast holds.
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows are refilled in full below, so no text from the row's previous
            // position stays on screen.
            PhoneHomeOwnership pho = data.get(position);
            String countryName;
            // A leading "#" marks the entries placed at the top of the list; only the first
            // character is removed, so "#Hong Kong" shows as "Hong Kong", while unmarked names
            // such as "Albania" show unchanged.
            if (pho.getmCountryName().startsWith("#")) {
                countryName = pho.getmCountryName().substring(1);
            } else {
                countryName = pho.getmCountryName();
            }
            holder.countryName.setText(countryName);
            // Codes are stored as bare digits, so "1264" is shown as "+1264", the same form the
            // click handler returns.
            holder.countryCode.setText("+"+pho.getmCountryCode());
            // Each row shows the Chinese name next to the English name, and that Chinese name is
            // the one returned on selection.
            holder.countryNameCN.setText(pho.getmCountryNameCN());
            return convertView;
        }
    }

    /**
     * The holder is static so it keeps no reference to the activity; it only caches the three
     * TextViews of one row view.
     */
    static class ViewHolder {
        private TextView countryName;
        private TextView countryNameCN;
        private TextView countryCode;

        /**
         * The row layout view_phone_country_list_item must define country_name, country_name_cn
         * and country_code for these lookups to succeed.
         */
        public ViewHolder(View view) {
            countryName = (TextView) view.findViewById(R.id.country_name);
            countryNameCN = (TextView) view.findViewById(R.id.country_name_cn);
            countryCode = (TextView) view.findViewById(R.id.country_code);
        }
    }

    /**
     * Each entry is built from an English name, a code given as digits only, and a Chinese name,
     * and the order of the add calls is the display order. The first eight entries carry the "#"
     * marker and come ahead of the alphabetical part. Codes are not unique: "1" appears for United
     * States and Canada, "44" for United Kingdom, Guernsey, Isle of Man and Jersey, "7" for
     * Kazakhstan and Russian Federation, and "381" for Kosovo and Serbia. Selection works by
     * position, so repeated codes do no harm here, but a caller cannot tell the country from the
     * code alone.
     */
    private void initData(){
        // Because of the marker, this first row shows "China", "+86" and "中国", and tapping it
        // returns "中国" and "+86".
        data.add(new PhoneHomeOwnership("#China","86","中国"));
        data.add(new PhoneHomeOwnership("#Hong Kong","852","中国香港"));
        data.add(new PhoneHomeOwnership("#Macao","853","中国澳门"));
        data.add(new PhoneHomeOwnership("#Taiwan","886","中国台湾"));
        // United States and Canada both use code "1"; the returned Chinese name is the only result
        // value that tells them apart.
        data.add(new PhoneHomeOwnership("#United States","1","美国"));
        data.add(new PhoneHomeOwnership("#Canada","1","加拿大"));
        data.add(new PhoneHomeOwnership("#France","33","法国"));
        data.add(new PhoneHomeOwnership("#United Kingdom","44","英国"));
        // From here on, entries follow alphabetical order of the English name, and a new unmarked
        // country should go in at its alphabetical place to keep the list easy to scan.
        data.add(new PhoneHomeOwnership("Afghanistan","93","阿富汗"));
        data.add(new PhoneHomeOwnership("Albania","355","阿尔巴尼亚"));
        data.add(new PhoneHomeOwnership("Algeria","213","阿尔及利亚"));
        data.add(new PhoneHomeOwnership("American Samoa","684","美属萨摩亚"));
        data.add(new PhoneHomeOwnership("Andorra","376","安道尔"));
        data.add(new PhoneHomeOwnership("Angola","244","安哥拉"));
        // Several Caribbean and Atlantic entries use four-digit codes that start with "1", such as
        // "1264" here; they are stored as one string and shown as "+1264".
        data.add(new PhoneHomeOwnership("Anguilla","1264","安圭拉岛"));
        data.add(new PhoneHomeOwnership("Antigua and Barbuda","1268","安提瓜和巴布达"));
        data.add(new PhoneHomeOwnership("Argentina","54","阿根廷"));
        data.add(new PhoneHomeOwnership("Armenia","374","亚美尼亚"));
        data.add(new PhoneHomeOwnership("Aruba","297","阿鲁巴"));
        data.add(new PhoneHomeOwnership("Australia","61","澳大利亚"));
        data.add(new PhoneHomeOwnership("Austria","43","奥地利"));
        data.add(new PhoneHomeOwnership("Azerbaijan","994","阿塞拜疆"));
        data.add(new PhoneHomeOwnership("Bahamas","1242","巴哈马群岛"));
        data.add(new PhoneHomeOwnership("Bahrain","973","巴林"));
        data.add(new PhoneHomeOwnership("Bangladesh","880","孟加拉共和国"));
        data.add(new PhoneHomeOwnership("Barbados","1246","巴巴多斯"));
        data.add(new PhoneHomeOwnership("Belarus","375","白俄罗斯"));
        data.add(new PhoneHomeOwnership("Belgium","32","比利时"));
        data.add(new PhoneHomeOwnership("Belize","501","伯利兹"));
        data.add(new PhoneHomeOwnership("Benin","229","贝宁"));
        data.add(new PhoneHomeOwnership("Bermuda","1441","百慕大群岛"));
        data.add(new PhoneHomeOwnership("Bhutan","975","不丹"));
        data.add(new PhoneHomeOwnership("Bolivia","591","玻利维亚"));
        data.add(new PhoneHomeOwnership("Bosnia and Herzegovina","387","波黑(波斯尼亚和黑塞哥维那)"));
        data.add(new PhoneHomeOwnership("Botswana","267","博茨瓦纳"));
        data.add(new PhoneHomeOwnership("Brazil","55","巴西"));
        data.add(new PhoneHomeOwnership("Brunei Darussalam","673","文莱达鲁萨兰国"));
        data.add(new PhoneHomeOwnership("Bulgaria","359","保加利亚"));
        data.add(new PhoneHomeOwnership("Burkina Faso","226","布基纳法索"));
        data.add(new PhoneHomeOwnership("Burundi","257","布隆迪"));
        data.add(new PhoneHomeOwnership("Cambodia","855","柬埔寨"));
        data.add(new PhoneHomeOwnership("Cameroon","237","喀麦隆"));
        data.add(new PhoneHomeOwnership("Cape Verde","238","佛得角"));
        data.add(new PhoneHomeOwnership("Cayman Islands","1345","开曼群岛"));
        data.add(new PhoneHomeOwnership("Central African Republic","236","中非共和国"));
        data.add(new PhoneHomeOwnership("Chad","235","乍得"));
        data.add(new PhoneHomeOwnership("Chile","56","智利"));
        data.add(new PhoneHomeOwnership("Colombia","57","哥伦比亚"));
        data.add(new PhoneHomeOwnership("Comoros","269","科摩罗"));
        data.add(new PhoneHomeOwnership("Congo","242","刚果"));
        data.add(new PhoneHomeOwnership("Congo The Democratic Republic","243","刚果民主共和国"));
        data.add(new PhoneHomeOwnership("Cook Islands","682","库克群岛"));
        data.add(new PhoneHomeOwnership("Costa Rica","506","哥斯达黎加"));
        data.add(new PhoneHomeOwnership("Cote D'ivoire","225","科特迪瓦"));
        data.add(new PhoneHomeOwnership("Croatia","385","克罗地亚"));
        data.add(new PhoneHomeOwnership("Cuba","53","古巴"));
        data.add(new PhoneHomeOwnership("Cyprus","357","塞浦路斯"));
        data.add(new PhoneHomeOwnership("Czech Republic","420","捷克共和国"));
        data.add(new PhoneHomeOwnership("Denmark","45","丹麦"));
        data.add(new PhoneHomeOwnership("Djibouti","253","吉布提"));
        data.add(new PhoneHomeOwnership("Dominica","1767","多米尼克"));
        data.add(new PhoneHomeOwnership("Dominican Republic","1809","多米尼加共和国"));
        data.add(new PhoneHomeOwnership("Ecuador","593","厄瓜多尔"));
        data.add(new PhoneHomeOwnership("Egypt","20","埃及"));
        data.add(new PhoneHomeOwnership("El Salvador","503","萨尔瓦多"));
        data.add(new PhoneHomeOwnership("Equatorial Guinea","240","赤道几内亚"));
        data.add(new PhoneHomeOwnership("Eritrea","291","厄立特里亚"));
        data.add(new PhoneHomeOwnership("Estonia","372","爱沙尼亚"));
        data.add(new PhoneHomeOwnership("Ethiopia","251","埃塞俄比亚"));
        data.add(new PhoneHomeOwnership("Falkland Islands","500","福克兰群岛"));
        data.add(new PhoneHomeOwnership("Faroe Islands","298","法罗群岛"));
        data.add(new PhoneHomeOwnership("Fiji","679","斐济"));
        data.add(new PhoneHomeOwnership("Finland","358","芬兰"));
        data.add(new PhoneHomeOwnership("French Guiana","594","法属圭亚那"));
        data.add(new PhoneHomeOwnership("French Polynesia","689","法属玻利尼西亚"));
        data.add(new PhoneHomeOwnership("Gabon","241","加蓬"));
        data.add(new PhoneHomeOwnership("Gambia","220","冈比亚"));
        data.add(new PhoneHomeOwnership("Georgia","995","格鲁吉亚"));
        data.add(new PhoneHomeOwnership("Germany","49","德国"));
        data.add(new PhoneHomeOwnership("Ghana","233","加纳"));
        data.add(new PhoneHomeOwnership("Gibraltar","350","直布罗陀"));
        data.add(new PhoneHomeOwnership("Greece","30","希腊"));
        data.add(new PhoneHomeOwnership("Greenland","299","格陵兰岛"));
        data.add(new PhoneHomeOwnership("Grenada","1473","格林纳达"));
        data.add(new PhoneHomeOwnership("Guadeloupe","590","瓜德罗普"));
        data.add(new PhoneHomeOwnership("Guam","671","关岛"));
        data.add(new PhoneHomeOwnership("Guatemala","502","危地马拉"));
        // Guernsey repeats the United Kingdom code "44", and so do Isle of Man and Jersey further
        // down.
        data.add(new PhoneHomeOwnership("Guernsey","44","根西"));
        data.add(new PhoneHomeOwnership("Guinea","224","几内亚"));
        data.add(new PhoneHomeOwnership("Guinea-Bissau","245","几内亚比绍共和国"));
        data.add(new PhoneHomeOwnership("Guyana","592","圭亚那"));
        data.add(new PhoneHomeOwnership("Haiti","509","海地"));
        data.add(new PhoneHomeOwnership("Honduras","504","洪都拉斯"));
        data.add(new PhoneHomeOwnership("Hungary","36","匈牙利"));
        data.add(new PhoneHomeOwnership("Iceland","354","冰岛"));
        data.add(new PhoneHomeOwnership("India","91","印度"));
        data.add(new PhoneHomeOwnership("Indonesia","62","印度尼西亚"));
        data.add(new PhoneHomeOwnership("Iran Islamic Republic","98","伊朗"));
        data.add(new PhoneHomeOwnership("Iraq","964","伊拉克"));
        data.add(new PhoneHomeOwnership("Ireland","353","爱尔兰"));
        data.add(new PhoneHomeOwnership("Isle of Man","44","马恩"));
        data.add(new PhoneHomeOwnership("Israel","972","以色列"));
        data.add(new PhoneHomeOwnership("Italy","39","意大利"));
        data.add(new PhoneHomeOwnership("Jamaica","1876","牙买加"));
        data.add(new PhoneHomeOwnership("Japan","81","日本"));
        data.add(new PhoneHomeOwnership("Jersey","44","泽西"));
        data.add(new PhoneHomeOwnership("Jordan","962","约旦"));
        // Kazakhstan shares code "7" with Russian Federation.
        data.add(new PhoneHomeOwnership("Kazakhstan","7","哈萨克斯坦"));
        data.add(new PhoneHomeOwnership("Kenya","254","肯尼亚"));
        data.add(new PhoneHomeOwnership("Korea Democratic People's Republic","850","朝鲜"));
        data.add(new PhoneHomeOwnership("Korea Republic","82","韩国"));
        // Kosovo and Serbia both hold "381", so a caller that looks up a country by code can match
        // either of them.
        data.add(new PhoneHomeOwnership("Kosovo","381","科索沃"));
        data.add(new PhoneHomeOwnership("Kuwait","965","科威特"));
        data.add(new PhoneHomeOwnership("Kyrgyzstan","996","吉尔吉斯斯坦"));
        data.add(new PhoneHomeOwnership("Lao People's Democratic Republic","856","老挝人民民主共和国"));
        data.add(new PhoneHomeOwnership("Latvia","371","拉脱维亚"));
        data.add(new PhoneHomeOwnership("Lebanon","961","黎巴嫩"));
        data.add(new PhoneHomeOwnership("Lesotho","266","莱索托"));
        data.add(new PhoneHomeOwnership("Liberia","231","利比里亚"));
        data.add(new PhoneHomeOwnership("Libyan Arab Jamahiriya","218","利比亚"));
        data.add(new PhoneHomeOwnership("Liechtenstein","423","列支敦斯登"));
        data.add(new PhoneHomeOwnership("Lithuania","370","立陶宛"));
        data.add(new PhoneHomeOwnership("Luxembourg","352","卢森堡"));
        data.add(new PhoneHomeOwnership("Macedonia","389","马其顿王国"));
        data.add(new PhoneHomeOwnership("Madagascar","261","马达加斯加"));
        data.add(new PhoneHomeOwnership("Malawi","265","马拉维"));
        data.add(new PhoneHomeOwnership("Malaysia","60","马来西亚"));
        data.add(new PhoneHomeOwnership("Maldives","960","马尔代夫"));
        data.add(new PhoneHomeOwnership("Mali","223","马里"));
        data.add(new PhoneHomeOwnership("Malta","356","马耳他"));
        data.add(new PhoneHomeOwnership("Martinique","596","马提尼克"));
        data.add(new PhoneHomeOwnership("Mauritania","222","毛里塔尼亚"));
        data.add(new PhoneHomeOwnership("Mauritius","230","毛里求斯"));
        data.add(new PhoneHomeOwnership("Mexico","52","墨西哥"));
        data.add(new PhoneHomeOwnership("Moldova","373","摩尔多瓦"));
        data.add(new PhoneHomeOwnership("Monaco","377","摩纳哥"));
        data.add(new PhoneHomeOwnership("Mongolia","976","蒙古"));
        data.add(new PhoneHomeOwnership("Montenegro","382","黑山共和国"));
        data.add(new PhoneHomeOwnership("Montserrat","1664","蒙特塞拉特岛"));
        data.add(new PhoneHomeOwnership("Morocco","212","摩洛哥"));
        data.add(new PhoneHomeOwnership("Mozambique","258","莫桑比克"));
        data.add(new PhoneHomeOwnership("Myanmar","95","缅甸"));
        data.add(new PhoneHomeOwnership("Namibia","264","纳米比亚"));
        data.add(new PhoneHomeOwnership("Nepal","977","尼泊尔"));
        data.add(new PhoneHomeOwnership("Netherlands","31","荷兰"));
        data.add(new PhoneHomeOwnership("Netherlands Antilles","599","荷属安的列斯群岛"));
        data.add(new PhoneHomeOwnership("New Caledonia","687","新喀里多尼亚"));
        data.add(new PhoneHomeOwnership("New Zealand","64","新西兰"));
        data.add(new PhoneHomeOwnership("Nicaragua","505","尼加拉瓜"));
        data.add(new PhoneHomeOwnership("Niger","227","尼日尔"));
        data.add(new PhoneHomeOwnership("Nigeria","234","尼日利亚"));
        data.add(new PhoneHomeOwnership("Norway","47","挪威"));
        data.add(new PhoneHomeOwnership("Oman","968","阿曼"));
        data.add(new PhoneHomeOwnership("Pakistan","92","巴基斯坦"));
        data.add(new PhoneHomeOwnership("Palau","680","帕劳"));
        data.add(new PhoneHomeOwnership("Panama","507","巴拿马"));
        data.add(new PhoneHomeOwnership("Papua New Guinea","675","巴布亚新几内亚"));
        data.add(new PhoneHomeOwnership("Paraguay","595","巴拉圭"));
        data.add(new PhoneHomeOwnership("Peru","51","秘鲁"));
        data.add(new PhoneHomeOwnership("Philippines","63","菲律宾"));
        data.add(new PhoneHomeOwnership("Poland","48","波兰"));
        data.add(new PhoneHomeOwnership("Portugal","351","葡萄牙"));
        data.add(new PhoneHomeOwnership("Puerto Rico","1787","波多黎各"));
        data.add(new PhoneHomeOwnership("Qatar","974","卡塔尔"));
        data.add(new PhoneHomeOwnership("Reunion","262","留尼旺"));
        data.add(new PhoneHomeOwnership("Romania","40","罗马尼亚"));
        data.add(new PhoneHomeOwnership("Russian Federation","7","俄罗斯联邦"));
        data.add(new PhoneHomeOwnership("Rwanda","250","卢旺达"));
        data.add(new PhoneHomeOwnership("Saint Kitts and Nevis","1869","圣基茨和尼维斯"));
        data.add(new PhoneHomeOwnership("Saint Lucia","1758","圣卢西亚岛"));
        data.add(new PhoneHomeOwnership("Saint Vincent and the Grenadines","1784","圣文森特和格林纳丁斯"));
        data.add(new PhoneHomeOwnership("Samoa","685","萨摩亚群岛"));
        data.add(new PhoneHomeOwnership("San Marino","378","圣马力诺"));
        data.add(new PhoneHomeOwnership("Saudi Arabia","966","沙特阿拉伯"));
        data.add(new PhoneHomeOwnership("Senegal","221","塞内加尔"));
        data.add(new PhoneHomeOwnership("Serbia","381","塞尔维亚"));
        data.add(new PhoneHomeOwnership("Seychelles","248","塞舌尔"));
        data.add(new PhoneHomeOwnership("Sierra Leone","232","塞拉利昂"));
        data.add(new PhoneHomeOwnership("Singapore","65","新加坡"));
        data.add(new PhoneHomeOwnership("Slovakia","421","斯洛伐克"));
        data.add(new PhoneHomeOwnership("Slovenia","386","斯洛文尼亚"));
        data.add(new PhoneHomeOwnership("Solomon Islands","677","所罗门群岛"));
        data.add(new PhoneHomeOwnership("Somalia","252","索马里"));
        data.add(new PhoneHomeOwnership("South Africa","27","南非"));
        data.add(new PhoneHomeOwnership("South Sudan","211","南苏丹"));
        data.add(new PhoneHomeOwnership("Spain","34","西班牙"));
        data.add(new PhoneHomeOwnership("Sri Lanka","94","斯里兰卡"));
        data.add(new PhoneHomeOwnership("Sudan","249","苏丹"));
        data.add(new PhoneHomeOwnership("Suriname","597","苏里南"));
        data.add(new PhoneHomeOwnership("Swaziland","268","斯威士兰"));
        data.add(new PhoneHomeOwnership("Sweden","46","瑞典"));
        data.add(new PhoneHomeOwnership("Switzerland","41","瑞士"));
        data.add(new PhoneHomeOwnership("Syrian Arab Republic","963","阿拉伯叙利亚共和国"));
        data.add(new PhoneHomeOwnership("Tajikistan","992","塔吉克斯坦"));
        data.add(new PhoneHomeOwnership("Tanzania United Republic","255","坦桑尼亚"));
        data.add(new PhoneHomeOwnership("Thailand","66","泰国"));
        data.add(new PhoneHomeOwnership("Timor-Leste","670","东帝汶"));
        data.add(new PhoneHomeOwnership("Togo","228","多哥"));
        data.add(new PhoneHomeOwnership("Tonga","676","汤加"));
        data.add(new PhoneHomeOwnership("Trinidad and Tobago","1868","特立尼达和多巴哥"));
        data.add(new PhoneHomeOwnership("Tunisia","216","突尼斯"));
        data.add(new PhoneHomeOwnership("Turkey","90","土耳其"));
        data.add(new PhoneHomeOwnership("Turkmenistan","993","土库曼斯坦"));
        data.add(new PhoneHomeOwnership("Turks and Caicos Islands","1649","特克斯和凯科斯群岛"));
        data.add(new PhoneHomeOwnership("Uganda","256","乌干达"));
        data.add(new PhoneHomeOwnership("Ukraine","380","乌克兰"));
        data.add(new PhoneHomeOwnership("United Arab Emirates","971","阿拉伯联合酋长国"));
        data.add(new PhoneHomeOwnership("Uruguay","598","乌拉圭"));
        data.add(new PhoneHomeOwnership("Uzbekistan","998","乌兹别克斯坦"));
        data.add(new PhoneHomeOwnership("Vanuatu","678","瓦努阿图"));
        data.add(new PhoneHomeOwnership("Venezuela","58","委内瑞拉"));
        data.add(new PhoneHomeOwnership("Viet Nam","84","越南"));
        data.add(new PhoneHomeOwnership("Virgin Islands British","1284","英属维尔京群岛"));
        data.add(new PhoneHomeOwnership("Yemen","967","也门"));
        data.add(new PhoneHomeOwnership("Zambia","260","赞比亚"));
        // This is the last row; an entry added after it appears at the bottom of the list, past
        // the alphabetical run.
        data.add(new PhoneHomeOwnership("Zimbabwe","263","津巴布韦"));
    }
}
