[
 {
  "name": "Love",
  "dir": [
   {
    "dir": [
     {
      "file": "thumb",
      "url": "{base}/files/templates/love/tpl1/thumb"
     },
     {
      "file": "data.qc",
      "url": "{base}/files/templates/love/tpl1/data.qc"
     }
    ]
   },
   {
    "dir": [
     {
      "file": "thumb",
      "url": "{base}/files/templates/love/tpl2/thumb"
     },
     {
      "file": "data.qc",
      "url": "{base}/files/templates/love/tpl2/data.qc"
     },
     {
      "name": "res",
      "dir": [
       {
        "url": "{base}/files/templates/love/tpl2/res/texture.png"
       }
      ]
     }
    ]
   },
   {
    "dir": [
     {
      "file": "thumb",
      "url": "{base}/files/templates/love/tpl3/thumb"
     },
     {
      "file": "data.qc",
      "url": "{base}/files/templates/love/tpl3/data.qc"
     }
    ]
   }
  ]
 },
 {
  "name": "Names",
  "dir": [
   {
    "dir": [
     {
      "file": "thumb",
      "url": "{base}/files/templates/names/tpl4/thumb"
     },
     {
      "file": "data.qc",
      "url": "{base}/files/templates/names/tpl4/data.qc"
     }
    ]
   },
   {
    "dir": [
     {
      "file": "thumb",
      "url": "{base}/files/templates/names/tpl5/thumb"
     },
     {
      "file": "data.qc",
      "url": "{base}/files/templates/names/tpl5/data.qc"
     }
    ]
   }
  ]
 }
]
