// Bundled fallback of the script that the search web page gets once it has loaded.
// window.deletedLogo hides the page's own logo; window.insertContent lists the share resources
// that the app put in window.Android.videoListData above the page, a tap on one plays it through
// Android.smoothPlay.
window.deletedLogo = function () {
  var logos = document.querySelectorAll('[class*="logo"], [id*="logo"]');
  for (var i = 0; i < logos.length; i++) logos[i].style.display = 'none';
};
window.insertContent = function () {
  var data = window.Android && window.Android.videoListData;
  var list = (data && (data.list || data.detail || data)) || [];
  if (!list.length || document.getElementById('app-share-resources')) return;
  var box = document.createElement('div');
  box.id = 'app-share-resources';
  list.forEach(function (item) {
    var row = document.createElement('div');
    row.textContent = (item.resource_info && item.resource_info.name) || item.name || item.title || '';
    row.style.padding = '8px';
    row.onclick = function () { window.Android.smoothPlay(JSON.stringify(item)); };
    box.appendChild(row);
  });
  document.body.insertBefore(box, document.body.firstChild);
};
