// a tap on a link tells the app about it first (page history of links inside the manual)
document.addEventListener('click', function (e) {
    var a = e.target.closest('a');
    if (a && window.webview) {
        webview.didTapLink(a.getAttribute('href'));
    }
}, true);
