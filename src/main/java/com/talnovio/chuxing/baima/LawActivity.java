/*
 * Shows a fixed, Chinese-language user agreement for a ride-sharing information platform in a
 * full-screen WebView. The agreement markup is held in an instance field, and onCreate inflates
 * the layout and hands that markup straight to the WebView, with no network request. onClick
 * closes the screen when it receives a click from the return button. The activity keeps no state
 * besides the markup string, so nothing has to be saved or restored across recreation.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.talnovio.chuxing.application.AppActivity;

/**
 * Also acts as a click listener, so one onClick method can handle the screen's buttons by
 * switching on the view id.
 */
public class LawActivity extends AppActivity implements View.OnClickListener {
    /**
     * Complete HTML page built by string concatenation: ten articles, each headed by an h2 and
     * separated by br tags. The viewport meta sets the width to the device width and turns off
     * pinch zoom. The charset meta agrees with the "utf-8" encoding passed when the page is
     * loaded. Editing the agreement means editing this literal and keeping the quotes escaped
     * inside it.
     */
    String html = "<html>\n" +
            "<head><title>我的 拷贝</title>\n" +
            "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">\n" +
            "    <meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
            "    <meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">\n" +
            "    <meta name=\"apple-touch-fullscreen\" content=\"yes\">\n" +
            "    <meta name=\"full-screen\" content=\"yes\">\n" +
            "    <style type=\"text/css\">\n" +
            "        h2 {\n" +
            "            font-size: 16px;\n" +
            "            font-weight: bold;\n" +
            "        }" +
            "    </style>\n" +
            "</head>\n" +
            "<body style=\"color: #232323; font-size: 14px \"><br>白马出行信息平台用户协议（以下称“用户协议”）适用于您访问“白马" +
            "出行”信息服务平台（以下简称”白马平台“），以及在通过白马平台发布或接受其他用户发布的信息，享受白马平台向您提供" +
            "的信息、建议及服务。<br><br>在注册成为白马平台的用户之前，请先仔细阅读本用户条款。<br><br>\n" +
            "<h2>第一条 服务内容</h2><br>" +
            "1.1“合乘乘客”（以下称“乘客”，与白马车主统称“用户”）是指，以合乘他人车辆方式按一定路线出行为目的、在“白马" +
            "出行”平台上以发布自己的出行路线为方式，主动发起合乘行为，并通过“白马出行”平台与白马车主达成合乘的个人。合乘人" +
            "在主动发起合乘行为前，需将手机号码在“白马出行”平台成功注册。<br><br>" +
            "1.2“白马车主”（以下称“车主”，与乘客统称“用户”）是指按一定路线驾驶机动车出行、并自愿以与他人达成合乘为目的、" +
            "在白马平台发布自己的出行路线、或接受他人的合乘需求，并通过白马平台与合乘人达成合乘的个人。“车主”在发布合乘路线前" +
            "或接受他人合乘需求前，需要将手机号码在“白马出行”平台成功注册并主动上传个人及车辆信息。<br><br>" +
            "1.3白马平台向你提供获得合乘机会或发布合乘需求的途径。您可以通过注册成为白马车主，或通过白马平台发布合乘需求而获得" +
            "白马平台提供的相应服务。<br><br>" +
            "1.4一旦乘客通过白马信息平台发布合乘需求信息，即用车时间、起始地点及目的地等，白马平台将实时的通过信息匹" +
            "配，将该信息通过白马平台推送给与其有相邻起始地点及目的地，且有可能与其达成合乘的车主。<br><br>" +
            "1.5白马平台提供的并不是出租、用车、驾驶或运输服务，我们提供的仅是平台注册用户之间的信息交互及匹配服务。如果用" +
            "户的合乘需求信息被其他用户接受并确认，白马平台即在双方之间生成订单。本用户协议的第二条与第三条内容以及白马平台提" +
            "供的其他建议将对双方的权利义务进行说明，以便双方理解遵守。<br><br>\n" +
            "<h2>第二条 白马乘客的权利与义务</h2><br>" +
            "2.1乘客应具有完全民事行为能力，并保证其向白马平台提供的信息真实、准确、完整。白马平台在任何时候都有权验证" +
            "乘客所提供的信息。由于乘客提供虚假或不完整信息所导致的任何责任或损失，应由乘客独立承担。<br><br>" +
            "2.2乘客应按照双方约定的时间和地点等候合乘，如因乘客原因无法继续合乘的，乘客应通知车主，主动取消订单，并支付相" +
            "应的补偿。<br><br>" +
            "2.3乘客不得在合乘过程中进行不文明的行为（包括但不限于吸烟、喝酒、吐痰等），因乘客原因致使人员受伤、发生交通事故、造成" +
            "车辆损坏或其他损失的，乘客应向受损方进行赔偿。<br><br>" +
            "2.4乘客应通过“白马出行”平台按照平台计算的金额向车主支付出行分摊费用，乘客有权拒绝车主要求提前支付，线下支付，或支付额外费用的要求。<br><br>" +
            "2.5乘客不得携带危险品及其他法律、法规规定禁止携带的物品搭乘车主车辆，否则车主有权拒绝乘客的合乘。<br><br>" +
            "2.6除乘客提前说明合乘乘客不止一人的情形外，乘客应保证仅有乘客本人与车主合乘，否则车主有权拒绝其他人员进入或搭乘车辆。<br><br>" +
            "2.7乘客理解并接受，车主并非专业的驾驶服务或出租服务提供者，在合乘过程中出现的分歧，双方应进行友好协商。<br><br>\n" +
            "<h2>第三条 白马车主的权利与义务</h2><br>" +
            "3.1车主向白马平台提供的信息应真实、准确、完整，白马平台在任何时候都有权验证车主所提供的信息。由于车主提供虚假或不完整信息所导致的任何责任或损失，应由车主独立承担。<br><br>" +
            "3.2车主应合法拥有驾驶车辆的使用权，负责监督对车辆进行日常管理和维修，并保证车辆行驶安全、行驶手续的合法性、有效性。<br><br>" +
            "3.3车主有权对白马平台通过信息匹配向其推送的合乘需求进行选择，自愿与乘客达成合乘。<br><br>3.4车主一旦确认接收合乘需求，即应当按照订单要求的时间，到达订单指定的合乘起始地点。如因车主原因无法进行合乘的，车主应通知乘客，主动取消订单，并支付相应的补偿。<br><br>" +
            "3.5若乘客在不合乘情况下，交付、托运或要求车主运送任何物品，车主有权拒绝并可无责取消订单。<br><br>" +
            "3.6车主在合乘过程中应尽合理努力和注意保证乘客在合乘过程中的安全，并安全将乘客按照双方一致同意的路线送达目的地。<br><br>" +
            "3.7车主理解并接受，在合乘过程中不应出现现金结算，出行费用的分担将根据约定的金额进行，车主不得向乘客要求订单列明费" +
            "用以外的任何财务。<br><br>3.8车主不得违反现行法律、法规及当地地方性法规、部门规章的规定，或进行非法运营。<br><br>" +
            "3.9车主可在出行中选择白马平台提供的导航路线，亦可根据实际的出行情况自行设定合理的驾驶路线。无论车主是否使用白马" +
            "平台提供的导航服务，在出行过程中产品的一切道路通行费用或桥梁通行费用，应由车主独立承担。<br><br>" +
            "3.10车主不得转让本用户协议中的权利与义务。<br><br>\n" +
            "<h2>第四条 白马平台的权利义务</h2><br>" +
            "4.1白马平台免费提供用户发布或接受合乘信息并与信息平台实时链接的终端设备中的应用程序，并在信息平台的变更、更新、优化后，及时通知或协助用户免费更新终端设备中的应用程序。<br><br>" +
            "4.2白马平台在收到乘客发送的合乘需求后，根据数据匹配，将乘客的合乘需求送给与乘客有相似出行线路的白马车主，并及时将订单达成情况反馈给乘客。白马平台将作出合理的努力，帮助乘客与白马车主能够达成合乘。不过，这受制于乘客的出行路线是否能够与起始地点附近的白马车主的出现路线相匹配。<br><br>" +
            "4.3白马平台尽力向车主提供真实、完整、准确且与车主出行行程匹配的合乘信息。在白马平台向车主推送相应行程后，乘客又临时变更、取消订单的情况下、白马平台应及时通知车主。<br><br>" +
            "4.4虽有前款规定，双方同意，白马平台无法保证其所提供的信息中没有任何错误、缺陷、恶意软件或病毒。对于因使用（或无法使用）信息平台导致的任何损害，白马平台不承担责任（除非此类损害是由白马平台故意或重大疏忽造成的）。此外，对于因使用（或无法使用）与信息平台的电子通信传达失败或延迟、第三方或用于电子通信的计算机程序对电子通信的拦截或操纵，以及病毒传输导致的损害，白马平台不承担责任。<br><br>" +
            "4.5白马平台受理用户的投诉，并联系合乘订单的对方对投诉进行调查核实。若乘客对合乘车主进行投诉，在争议得到合理解决前，白马平台暂停向车主支付被投诉订单当次的合乘费用；若车主对合乘乘客进行投诉，在争议得到合理解决前，白马平台有权暂时禁止受投诉乘客使用白马平台的服务。<br><br>\n" +
            "<h2>第五条 收费标准及收费方式</h2><br>" +
            "5.1白马平台向使用平台服务的车主收取信息服务费，具体的收费标准可能根据服务区域而有所不同。具体的服务费金额将在订单页面进行显示和说明。<br><br>" +
            "5.2乘客通过信息平台中的第三方电子支付系统支付合乘费用，白马平台代车主收取上述费用，扣除信息服务费后，将其余部分转付给车主。<br><br>\n" +
            "<h2>第六条 投诉处置规则</h2><br>" +
            "6.1如乘客与车主产生纠纷，或乘客拒绝承担合乘费用的，白马平台将在收到投诉或反馈后安排工作人员及时与相关用户联系，根据实际发生的情况作出处理决定。用户应配合白马平台执行处理方案。<br><br>" +
            "6.2因用户的行为，白马平台遭受任何损失的，白马平台的经营方有权向用户要求全额赔偿。<br><br>\n" +
            "<h2>第七条</h2><br>" +
            "“不可抗力”是指本用户协议中各方不能控制、不可预见或即使预见亦无法避免的事件，且该事件足以妨碍、影响或延误任何一方根据本用户协议履行其全部或部分义务。该事件包括但不限于自然灾害、战争、政策变化、计算机病毒、黑客攻击或电信机构服务中断。遭受不可抗力的一方可终止履行本用户协议项下的义务至不可抗力事件的影响消除，并且无需为此承担违约责任。但该方应尽最大努力克服该事件，防止或减少损失的扩大。<br><br>\n" +
            "<h2>第八条 违约责任及协议的解除和终止</h2><br>" +
            "8.1如果用户有以下行为，白马平台有权随时终止本用户协议并立即生效（即禁止您使用白马平台及相应服务）：<br>" +
            "a.违反本用户协议中的任何条款<br>" +
            "b.经技术判定滥用白马平台服务或损害白马平台的合法权益<br>" +
            "c.因政策变化、行业限制、经营调整，而本用户协议相关义务不能履行<br>" +
            "白马平台没有义务提前通知合约终止，但将按照本用户协议发出相关通知。<br><br>" +
            "8.2用户有权随时通过删除其职能手机上安装的“白马出行”平台程序来终止用户协议。用户也可以随时按照“白马出行”平台上的说明注销账户。<br><br>\n" +
            "<h2>第九条 争议解决</h2>\n" +
            "<br>本用户协议适用中国法律。关于本用户协议的违约、终止、履行、解释或有效性，或者白马平台的使用嗦产生的货与其相关的任何冲突、赔偿或纠纷（统称为“争议”），均应由成都市高新区的有管辖权的法院予以审理。<br><br>\n" +
            "<h2>第十条 其他</h2>" +
            "白马平台有权随时修改或替换本用户协议之条款，或者更改、暂停或中断服务或应用程序（包括但不限于，任何功能、数据库或内容的可用性）的权利。<br>" +
            "</body>\n" +
            "</html>";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs the base activity setup before this screen inflates its own layout.
        super.onCreate(savedInstanceState);
        // The layout must contain a WebView with id wet_view and a view with id button_return,
        // because the code below looks both up by id.
        setContentView(R.layout.activity_law);
        // The cast is needed because findViewById is typed to return View here. If the layout has
        // no wet_view, this returns null and the next line throws.
        WebView webView = (WebView) findViewById(R.id.wet_view);
        // Loads the markup as raw content rather than as a URL. Characters such as the '#' in the
        // body colour therefore need no percent-encoding. The null base URL means relative links
        // have nothing to resolve against, and the null history URL leaves the default history
        // entry in place.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids without a matching case fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.button_return:
                // Finishing removes this activity from the back stack, which returns the user to
                // the screen that opened it.
                finish();
                break;
        }
    }
}
