// Stand-in game script: the page's side of the shell's JS interface txApp.
(function () {
    var handlers = {};
    window.TXSDK = {
        on: function (name, fn) { handlers[name] = fn; },
        emit: function (name, data, extra) { if (handlers[name]) handlers[name](data, extra); }
    };
    window.TXSDK.on("appInitCallback", function () {
        txApp.callApp(102, "");
    });
    window.TXSDK.on("appLoginCallback", function (user) {
        txApp.enterLogin(JSON.stringify({
            account: (user && user.uid) || "guest",
            agent: 1,
            cdn: "http://127.0.0.1:18631/cdn/"
        }));
    });
    window.startGame = function () {
        if (window.txApp) txApp.callApp(101, "");
    };
})();
