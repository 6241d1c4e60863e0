/*
 * Reads and writes a device's wired network interface settings. initData sends a GET for interface
 * 1. resolveResult fills the address fields from the Interface reply, keeps values the screen does
 * not show (MAC, IP version, adaptive flag, DHCP status, DNS flag) and builds the spinner's
 * choices. Picking DHCP locks the address, mask and gateway fields. onConfirmClick writes
 * everything back in a PUT for the same interface, so it relies on a reply having been parsed
 * first.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * 有线设置
 **/
public class WiredSettingActivity extends BaseActivity {

    private Spinner spinner_ip_type;
    private EditText et_ip, et_subnetmask, et_gateway, et_primary_dns, et_secondary_dns;

    private String macAddress;
    private String ipVersion;
    private String ipAdaptive;
    private String dhcpEnable;
    private String dhcpStatus;
    private String dnsEnable;
    /**
     * Spinner choices, rebuilt from the flags in each reply. They hold the literal "DHCP" and/or
     * the localized manual-IP label.
     */
    private List<String> ipTypes;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_wired);
        setTitle(ResourceUtils.getString(R.string.dev_network_set));
        spinner_ip_type = (Spinner) findViewById(R.id.spinner_ip_type);
        // The listener refers to edit texts assigned below. It fires only once resolveResult gives
        // the spinner an adapter, and by then those fields exist.
        spinner_ip_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ipTypes holds the literal "DHCP", so this test matches only that entry. The
                // manual-IP choice re-enables the fields for editing.
                if ("DHCP".equalsIgnoreCase(ipTypes.get(position))) {
                    et_ip.setEnabled(false);
                    et_subnetmask.setEnabled(false);
                    et_gateway.setEnabled(false);
                } else {
                    et_ip.setEnabled(true);
                    et_subnetmask.setEnabled(true);
                    et_gateway.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_ip = (EditText) findViewById(R.id.et_ip);
        et_subnetmask = (EditText) findViewById(R.id.et_subnetmask);
        et_gateway = (EditText) findViewById(R.id.et_gateway);
        et_primary_dns = (EditText) findViewById(R.id.et_primary_dns);
        et_secondary_dns = (EditText) findViewById(R.id.et_secondary_dns);
    }

    @Override
    public void initData() {
        // A fresh list on each call means a refresh starts from empty choices rather than
        // appending to the old ones.
        ipTypes = new ArrayList<>();
        did = getIntent().getStringExtra("did");
        String cmd = "GET /Network/Interfaces/1";
        DevicesManage.getInstance().cmd902(did, cmd, "");
        LogUtil.e("发送cmd = " + cmd);
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element element) {
        if ("Interface".equals(element.getName())) {
            // 解析xml
            Element mIPAddress = element.element("IPAddress");
            // These values are kept only so that onConfirmClick can echo them back.
            ipVersion = mIPAddress.elementTextTrim("ipVersion");
            macAddress = mIPAddress.elementTextTrim("MacAddress");
            ipAdaptive = mIPAddress.elementTextTrim("IPAdaptive");
            et_ip.setText(mIPAddress.elementTextTrim("ipAddress"));
            et_subnetmask.setText(mIPAddress.elementTextTrim("SubnetMask"));
            et_gateway.setText(mIPAddress.elementTextTrim("Gateway"));
            Element DHCP = mIPAddress.element("DHCP");
            dhcpEnable = DHCP.elementTextTrim("Enable");
            dhcpStatus = DHCP.elementTextTrim("Status");
            // DHCP is offered only when the device reports it enabled; "true" is matched ignoring
            // case.
            if ("true".equalsIgnoreCase(dhcpEnable)) {
                ipTypes.add("DHCP");
            }
            Element DNS = mIPAddress.element("DNS");
            dnsEnable = DNS.elementTextTrim("Enable");
            // The DNS addresses and the manual-IP choice are added only when DNS is enabled;
            // otherwise the DNS fields keep whatever text they had. If both flags are false, the
            // spinner has no choices.
            if ("true".equalsIgnoreCase(dnsEnable)) {
                et_primary_dns.setText(DNS.elementTextTrim("PrimaryDNS"));
                et_secondary_dns.setText(DNS.elementTextTrim("SecondaryDNS"));
                ipTypes.add(ResourceUtils.getString(R.string.dev_network_manualIP));
            }
            // With a non-empty list, the spinner selects its first choice, which runs the listener
            // above and sets the field locks.
            spinner_ip_type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ipTypes));
        }
    }

    /** 刷新按钮 **/
    public void onRefreshClick(View view) {
        // Re-sends the GET; resolveResult then replaces the fields and rebuilds the spinner
        // choices.
        initData();
    }

    /** 确定按钮 **/
    public void onConfirmClick(View view) {
        // Values read from the device are sent back unchanged, except DHCP's Enable, which follows
        // the spinner's choice; the text fields carry user edits, inserted without escaping.
        String cmd =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<Interface Version=\"1.0\">" +
                "   <ID>1</ID>" +
                "   <NetworkCardMode>None</NetworkCardMode>" +
                "   <IPAddress Version=\"1.0\">" +
                "      <ipVersion>" + ipVersion + "</ipVersion>" +
                "      <ipAddress>" + et_ip.getText().toString() + "</ipAddress>" +
                "      <SubnetMask>" + et_subnetmask.getText().toString() + "</SubnetMask>" +
                "      <Gateway>" + et_gateway.getText().toString() + "</Gateway>" +
                "      <MacAddress>" + macAddress + "</MacAddress>" +
                "      <IPAdaptive>" + ipAdaptive + "</IPAdaptive>" +
                "      <DHCP Version=\"1.0\">" +
                "         <Enable>" + "DHCP".equals(spinner_ip_type.getSelectedItem()) + "</Enable>" +
                "         <Status>" + dhcpStatus + "</Status>" +
                "      </DHCP>" +
                "      <DNS Version=\"1.0\">" +
                "         <Enable>" + dnsEnable + "</Enable>" +
                "         <PrimaryDNS>" + et_primary_dns.getText().toString() + "</PrimaryDNS>" +
                "         <SecondaryDNS>" + et_secondary_dns.getText().toString() + "</SecondaryDNS>" +
                "      </DNS>" +
                "   </IPAddress>" +
                "</Interface>";
        LogUtil.e("有线配置参数：" + cmd);
        // Enable is "true" only when the selected item is exactly "DHCP"; with the manual label or
        // no selection it is "false". A blank line separates the request line from the XML body.
        DevicesManage.getInstance().cmd902(did, "PUT /Network/Interfaces/1\r\n\r\n" + cmd, "");
        loadingDialog.showDialog();
    }
}
